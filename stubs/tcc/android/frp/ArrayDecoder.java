/*
 * Stand-in for the MMS/WMA stream-player library's decoder, which no registry here serves.
 * It only keeps the kind of decoder asked for; MmsPlayer decodes nothing.
 */
package tcc.android.frp;

public class ArrayDecoder {
	private final int kind;

	private ArrayDecoder(int kind) {
		this.kind = kind;
	}

	public static ArrayDecoder create(int kind) {
		return new ArrayDecoder(kind);
	}
}
