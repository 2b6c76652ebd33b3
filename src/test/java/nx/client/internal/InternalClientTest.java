/*
 * Exercises the client end to end against an in-memory server. Each test builds clients with the
 * example settings, writes through one and reads through another, and checks the server's stored
 * value directly where that matters. The cases cover synchronization, rereading, transactions,
 * local version history, encryption by URI pattern, serialization of values the server can't
 * store, protected nodes, retrying a lost send, and a shutdown that waits for running work.
 */
package nx.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.mxro.async.callbacks.ValueCallback;
import de.mxro.concurrency.schedule.AccessThread;
import de.mxro.service.callbacks.ShutdownCallback;

import example.Example;
import example.Example.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import nx.client.ClientSettings;
import nx.core.Addressable;
import nx.core.Nx;
import nx.core.nodes.v01.AddressableSerializedNode;
import nx.core.nodes.v01.Reference;
import nx.core.nodes.v01.SerializedNode;
import nx.encryption.Encrypter;
import nx.remote.MemoryServer;
import nx.remote.Request;
import nx.remote.StoppableRemoteConnection;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.PushNetwork;
import nx.versions.nodes.v01.ChainedVersionData;

import org.junit.Test;

public class InternalClientTest {

	private final MemoryServer server = new MemoryServer();

	private InternalClient newClient() {
		return Example.newClient(Example.settings(server));
	}

	/** Writes a node and waits until the server has it. */
	public static void put(InternalClient client, String uri, Object value) throws InterruptedException {
		client.processStatement(Nx.put(uri, value));
		final Callback sent = new Callback();
		client.writeToServer(sent);
		// The test fails unless the first reply is "sent", so a failed send is reported rather
		// than swallowed.
		assertEquals("sent", sent.next());
	}

	private static Object synchronize(InternalClient client, String uri) throws InterruptedException {
		final Callback synced = new Callback();
		client.synchronize(Nx.reference(uri), synced);
		return synced.next();
	}

	/** The value the server holds, asked for without a client. */
	private Object serverValue(String uri) {
		// A one-element array lets the anonymous callback hand its answer out. value is read as
		// soon as send returns, so it is set only if the server answered during the call.
		final Object[] value = new Object[1];
		server.send(new Request(Request.Operation.RESOLVE, uri, null), new ValueCallback<Object>() {
			public void onSuccess(Object answer) {
				// A null answer means the server has no such node, which the transaction test
				// relies on.
				value[0] = answer == null ? null : ((ChainedVersionData) answer).getValue();
			}

			public void onFailure(Throwable t) {
				throw new AssertionError(t);
			}
		});
		return value[0];
	}

	@Test
	public void buildsAClientThatIsItsOwnNetwork() {
		final PushNetwork nodes = Nx.newNetwork();
		final InternalClient client = new InternalClient(nodes, new AccessThread(), Example.settings(server));
		// getNetwork returns the client itself, yet the statement lands in the PushNetwork given
		// to the constructor.
		assertSame(client, client.getNetwork());
		client.getNetwork().processStatement(Nx.put("a", "value"));
		assertEquals("value", Nx.get().node(Nx.reference("a")).in(nodes));
	}

	@Test
	public void synchronizesAValueOrReportsItUndefined() throws Exception {
		put(newClient(), "a", "value");
		final InternalClient reader = newClient();
		assertEquals("value", synchronize(reader, "a"));
		assertEquals("undefined", synchronize(reader, "missing"));
	}

	@Test
	public void writesToTheServerAndReadsLaterChangesFromIt() throws Exception {
		final InternalClient writer = newClient(), reader = newClient();
		final Callback committed = new Callback();
		writer.processStatement(Nx.put("a", "first"), committed);
		final Callback sent = new Callback();
		writer.writeToServer(sent);
		assertEquals("sent", sent.next());
		// The commit callback given with the statement reports "done" as well, and by then the
		// server holds the value.
		assertEquals("done", committed.next());
		assertEquals("first", serverValue("a"));
		assertEquals("first", synchronize(reader, "a"));
		put(writer, "a", "second");
		// Having synchronized "a" once, the reader still answers "first" while the server holds
		// "second"; only readFromServer brings the newer value.
		assertEquals("first", synchronize(reader, "a"));
		reader.readFromServer(sent);
		assertEquals("sent", sent.next());
		assertEquals("second", synchronize(reader, "a"));
	}

	@Test
	public void holdsCommitsUntilTheTransactionEnds() throws Exception {
		final InternalClient client = newClient();
		final Callback transaction = new Callback();
		client.startTransaction(transaction);
		assertEquals("done", transaction.next());
		// Inside the transaction put still gets "sent", but the server holds nothing until
		// endTransaction, whose own "done" comes before the value appears.
		put(client, "a", "value");
		assertTrue(client.isTransactionActive());
		assertNull(serverValue("a"));
		client.endTransaction(transaction);
		assertEquals("done", transaction.next());
		assertEquals("value", serverValue("a"));
	}

	@Test
	public void keepsLocalVersions() throws Exception {
		final InternalClient client = newClient();
		final Reference<?> node = Nx.reference("a");
		final ChainedVersionData first = client.processStatement(Nx.put("a", "first"));
		final ChainedVersionData second = client.processStatement(Nx.put("a", "second"));
		assertSame(second, client.getLatestVersionForNode(node));
		assertEquals(Arrays.asList(first, second),
				client.pullVersionsForNode(node, Nx.reference("a#0"), Nx.reference("a#1")));
		assertEquals(Arrays.asList(first), client.pullVersionsForNode(node, first, first));
		try {
			// The node has only two versions. If asking up to a#5 throws
			// IndexOutOfBoundsException, the test checks from another thread, within one second,
			// that the node still has versions.
			client.pullVersionsForNode(node, Nx.reference("a#0"), Nx.reference("a#5"));
		} catch (IndexOutOfBoundsException e) {
			assertTrue(CompletableFuture.supplyAsync(() -> client.hasVersions(node)).get(1, TimeUnit.SECONDS));
		}
		assertNotNull(client.undoPossible(first));
		// Undoing the latest version returns null and leaves "first" as both the node's value and
		// its latest version.
		assertNull(client.undoVersion(second));
		assertEquals("first", client.processStatement(Nx.get().node(node)));
		assertSame(first, client.getLatestVersionForNode(node));
		client.appendVersion(node, second);
		assertSame(second, client.getLatestVersionForNode(node));
		assertTrue(client.removeVersion(second));
		assertFalse(client.removeVersion(second));
	}

	@Test
	public void encryptsTheValuesOfMatchingNodes() throws Exception {
		// Reversing text is its own inverse, so one object serves as both encrypter and decrypter.
		final Encrypter reverse = new Encrypter() {
			public String encrypt(String data) {
				return new StringBuilder(data).reverse().toString();
			}

			public String decrypt(String data) {
				return encrypt(data);
			}
		};
		final InternalClient writer = newClient(), reader = newClient();
		writer.addEncrypter("secret/.*", reverse);
		reader.addEncrypter("secret/.*", reverse);
		put(writer, "secret/a", "hidden");
		put(writer, "open/b", "plain");
		// The expected server data is the Base64 serialization of "hidden", reversed, because the
		// matching node is serialized before it is encrypted.
		final String serialized = new Example.Serializer().serialize((Object) "hidden").getData();
		assertEquals(reverse.encrypt(serialized), ((SerializedNode) serverValue("secret/a")).getData());
		assertEquals("hidden", synchronize(reader, "secret/a"));
		// "open/b" matches no pattern and is a String, so it reaches the server as the plain
		// value.
		assertEquals("plain", serverValue("open/b"));
	}

	@SuppressWarnings("serial")
	private static class Link implements Addressable, Serializable {
		public String getURI() {
			return "b";
		}
	}

	@Test
	public void serializesValuesTheServerCannotTake() throws Exception {
		final InternalClient writer = newClient(), reader = newClient();
		put(writer, "list", new ArrayList<Integer>(Arrays.asList(1, 2)));
		put(writer, "link", new Link());
		// The list fails the settings' String test and becomes a SerializedNode; the Addressable
		// link keeps its URI in an AddressableSerializedNode.
		assertTrue(serverValue("list") instanceof SerializedNode);
		assertTrue(serverValue("link") instanceof AddressableSerializedNode);
		assertEquals(Arrays.asList(1, 2), synchronize(reader, "list"));
		assertEquals("b", ((Link) synchronize(reader, "link")).getURI());
	}

	@Test
	public void needsTheSecretOfAProtectedNode() throws Exception {
		put(newClient(), "private/a", "value");
		server.protect("private", "secret");
		final InternalClient client = newClient();
		// With no token the reader gets NO_SECRET and with a wrong one WRONG_SECRET, both recorded
		// as the cause; the right secret yields the value.
		assertEquals(InvalidAuthorizationCause.NO_SECRET, synchronize(client, "private/a"));
		client.registerToken("private", "wrong");
		assertEquals(InvalidAuthorizationCause.WRONG_SECRET, synchronize(client, "private/a"));
		client.registerToken("private", "secret");
		assertEquals("value", synchronize(client, "private/a"));
	}

	/**
	 * Counts stop calls on connections from failingOnce. JUnit makes a new test instance for each
	 * test, so the count starts at 0 every time.
	 */
	private int stops;

	/** A connection to the server that loses its first send, and counts its stops. */
	private StoppableRemoteConnection failingOnce() {
		return new StoppableRemoteConnection() {
			// Kept per connection, so each connection from failingOnce loses exactly its own first
			// request.
			private boolean failed;

			public void send(Request request, ValueCallback<Object> callback) {
				if (failed) {
					server.send(request, callback);
				} else {
					failed = true;
					callback.onFailure(new IOException("lost"));
				}
			}

			public void stop(ShutdownCallback callback) {
				stops++;
				callback.onSuccess();
			}
		};
	}

	@Test
	public void retriesAFailedSend() throws Exception {
		put(newClient(), "a", "value");
		final ClientSettings settings = Example.settings(failingOnce());
		// One retry covers the single lost send, so the value arrives. With no retries, the
		// IOException itself is what the callback records.
		settings.setNumberOfRetries(1);
		assertEquals("value", synchronize(Example.newClient(settings), "a"));
		settings.setConnection(failingOnce());
		settings.setNumberOfRetries(0);
		assertTrue(synchronize(Example.newClient(settings), "a") instanceof IOException);
	}

	@Test
	public void shutsDownOnceTheRunningSynchronizationEnds() throws Exception {
		put(newClient(), "a", "value");
		final InternalClient client = Example.newClient(Example.settings(failingOnce()));
		final Callback synced = new Callback(), stopped = new Callback();
		// Holding the access thread's mutex keeps the synchronization from finishing, so shutdown
		// has work to wait for; no "done" may arrive within 200 ms.
		client.getAccessThread().acquireMutex();
		client.synchronize(Nx.reference("a"), synced);
		client.shutdown(stopped);
		assertNull(stopped.next(200));
		client.getAccessThread().releaseMutex();
		assertEquals("value", synced.next());
		// Once the mutex is released the synchronization completes, despite the lost first send,
		// because the example settings allow two retries; only then does shutdown finish.
		assertEquals("done", stopped.next());
		assertTrue(client.isShutdown());
		client.shutdown(stopped);
		assertEquals("done", stopped.next());
		// A second shutdown still reports "done", and the connection has been stopped exactly
		// once.
		assertEquals(1, stops);
	}
}
