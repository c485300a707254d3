/*
 * Single-method callback interface that receives text through write.
 */
package unnamed;

public interface TextSink {
	void write(String text);
}
