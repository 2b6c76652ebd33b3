// Stand-in for the maker's encryption: the caller hands one in.
package nx.encryption;

public interface Encrypter {
	public String encrypt(String data);

	public String decrypt(String data);
}
