/*
 * Yes-or-no test on a node value, such as its serializability.
 */
package nx.client;

public interface NodePredicate {

	public boolean test(Object node);
}
