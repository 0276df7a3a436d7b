/*
 * Immutable two-value holder whose equals and hashCode compare both elements. The hash is an XOR,
 * so Pair("a","b") and Pair("b","a") share a hash while staying unequal.
 */
package nl.selledor.hidcom.util;

/** 
 * Holds a pair of values.
 */
public class Pair<L,R> {

	  private final L leftElement;
	  private final R rightElement;

	  public Pair(L left, R right) {
	    this.leftElement = left;
	    this.rightElement = right;
	  }

	  public L left() { return leftElement; }
	  public R right() { return rightElement; }

	  @Override
	  public int hashCode() { return leftElement.hashCode() ^ rightElement.hashCode(); }

	  @Override
	  public boolean equals(Object o) {
		    if (!(o instanceof Pair<?, ?>)) return false;
		    Pair<?, ?> pairo = (Pair<?, ?>) o;
		    return this.leftElement.equals(pairo.leftElement) &&
		           this.rightElement.equals(pairo.rightElement);
	   }

}
