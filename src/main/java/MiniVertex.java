/**
 * Holds child and parent as ints beside a Vertex; parent starts at -1.
 */
class MiniVertex {
	int children[];
	int parent = -1;
	Vertex v;
}
