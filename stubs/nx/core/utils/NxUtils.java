// Stand-in for the maker's core: nodes carry no decorators here.
package nx.core.utils;

public class NxUtils {

	public static Object removeDecorators(Object node) {
		return node;
	}

	public static Object replaceWithinDecorators(Object node, Object replacement) {
		return replacement;
	}
}
