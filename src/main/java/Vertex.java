/**
 * Tree node; leaves carry nonzero ids, and isUsed holds agreement labels, -1 unset.
 */
class Vertex {
	Vertex[] children;
	Vertex parent;
	int id=0;
	int isUsed=-1;
}
