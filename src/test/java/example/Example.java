/*
 * Runnable walk-through plus shared test helpers. main drives two clients against one in-memory
 * server. The writer stores three nodes and flushes them, and the reader synchronizes each node,
 * installs a monitor and waits for the writer's later change to be reported; then both clients are
 * shut down. settings and newClient build each client the same way. Serializer turns values into
 * Base64 text with Java serialization. Callback turns every asynchronous reply into an entry in a
 * queue, so the calling thread can block until the next one arrives.
 */
package example;

import de.mxro.concurrency.schedule.AccessThread;
import de.mxro.concurrency.schedule.ShutdownCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nx.client.ClientNodeSerializer;
import nx.client.ClientSettings;
import nx.client.Monitor;
import nx.client.ShutdownOperations;
import nx.client.WhenNodeChanged;
import nx.client.internal.InternalClient;
import nx.core.Addressable;
import nx.core.Nx;
import nx.core.nodes.v01.AddressableSerializedNode;
import nx.core.nodes.v01.Reference;
import nx.core.nodes.v01.SerializedNode;
import nx.remote.MemoryServer;
import nx.remote.StoppableRemoteConnection;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.SynchronizedNetworkFactory;
import nx.sync.cached.CacheConfiguration;
import nx.sync.cached.CachedConnection;
import nx.sync.cached.SentCallback;
import nx.sync.grammars.CommittedCallback;
import nx.sync.grammars.SynchronizationResult;
import nx.sync.grammars.WhenSynchronized;

/**
 * The library's start: one server and two clients. The first writes a shopping list, the second
 * synchronizes and prints it, then watches it while the first changes an item.
 */
public class Example {

	public static void main(String[] args) throws InterruptedException {
		final MemoryServer server = new MemoryServer();
		final InternalClient writer = newClient(settings(server));
		final InternalClient reader = newClient(settings(server));

		writer.processStatement(Nx.put("list", "Shopping list"));
		writer.processStatement(Nx.put("list/milk", "1 litre of milk"));
		writer.processStatement(Nx.put("list/bread", "1 loaf of bread"));
		final Callback written = new Callback();
		// Waiting for the reply to writeToServer keeps the reader from asking before the server
		// holds the three nodes.
		writer.writeToServer(written);
		written.next();

		for (final String uri : Arrays.asList("list", "list/milk", "list/bread")) {
			final Callback synced = new Callback();
			reader.synchronize(Nx.reference(uri), synced);
			// next returns whatever the callback recorded, here the synchronized value.
			System.out.println(uri + ": " + synced.next());
		}

		final Callback changed = new Callback();
		// Polls "list" and its direct children every 50 milliseconds; depth 1 includes list/milk,
		// so changing that node triggers the callback.
		reader.getMonitorManager().installMonitor(50, "list", 1, changed);
		writer.processStatement(Nx.put("list/milk", "2 litres of milk"));
		// This send is not awaited; the example waits for the monitor's report on changed instead.
		writer.writeToServer(new Callback());
		changed.next();
		// Read from the reader's local network after the change was reported.
		System.out.println("Monitor: list changed, list/milk: "
				+ reader.processStatement(Nx.get().node(Nx.reference("list/milk"))));

		for (final InternalClient client : Arrays.asList(writer, reader)) {
			final Callback stopped = new Callback();
			client.shutdown(stopped);
			// Each shutdown is awaited before the next one starts.
			stopped.next();
		}
	}

	public static ClientSettings settings(StoppableRemoteConnection connection) {
		final ClientSettings settings = new ClientSettings();
		settings.setConnection(connection);
		settings.setCached(CacheConfiguration.CACHED);
		settings.setNumberOfRetries(2);
		settings.setNodeSerializer(new Serializer());
		// Only Strings count as storable as they are; lists and other objects go through the
		// Serializer.
		settings.setSerializabilityTest(node -> node instanceof String);
		settings.setSynchronizedNetworkFactory(new SynchronizedNetworkFactory());
		return settings;
	}

	public static InternalClient newClient(ClientSettings settings) {
		// Each call creates a fresh network and access thread, so clients share nothing but what
		// the settings carry.
		return new InternalClient(Nx.newNetwork(), new AccessThread(), settings);
	}

	/**
	 * Stores values with Java serialization, as Base64 text.
	 */
	public static class Serializer implements ClientNodeSerializer {

		public AddressableSerializedNode serialize(Addressable node) {
			// Keeps the node's URI beside the data so the address survives serialization.
			return new AddressableSerializedNode(node.getURI(), write(node));
		}

		public SerializedNode serialize(Object node) {
			return new SerializedNode(write(node));
		}

		public Object deserialize(SerializedNode node) {
			try (ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(Base64.getDecoder().decode(node.getData())))) {
				return in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}

		private static String write(Object node) {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(node);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		}
	}

	/**
	 * Records what it is told, for waiting on: a synchronized value, "undefined", the
	 * authorization cause, "sent", "done", "changed", "stopped" or the failure.
	 */
	public static class Callback implements WhenSynchronized, SentCallback, CommittedCallback, WhenNodeChanged,
			ShutdownOperations.WhenShutdown, ShutdownCallback, CachedConnection.WhenTransactionStarted,
			CachedConnection.WhenTransactionEnded {

		/**
		 * Unbounded and thread-safe, so replies may arrive on any thread, and in any number,
		 * before anyone waits.
		 */
		private final BlockingQueue<Object> told = new LinkedBlockingQueue<Object>();

		/** The next thing told, or null if nothing is told within the time. */
		public Object next(long milliseconds) throws InterruptedException {
			return told.poll(milliseconds, TimeUnit.MILLISECONDS);
		}

		/**
		 * Waits at most 5000 ms, so a missing reply fails the caller instead of blocking it
		 * forever.
		 */
		public Object next() throws InterruptedException {
			final Object next = next(5000);
			if (next == null) {
				throw new IllegalStateException("No callback within 5 seconds.");
			}
			return next;
		}

		public void thenDo(Object node, SynchronizationResult result) {
			told.add(node);
		}

		public void onUndefined(Reference<?> node) {
			told.add("undefined");
		}

		public void onUnauthorized(InvalidAuthorizationCause cause, String message) {
			told.add(cause);
		}

		public void onAllSuccessfullySentAndReceived() {
			told.add("sent");
		}

		/**
		 * Serves every implemented interface that declares a no-argument thenDo, WhenShutdown
		 * included, so each of them records "done".
		 */
		public void thenDo() {
			told.add("done");
		}

		public void thenDo(Monitor monitor) {
			told.add("changed");
		}

		public void onShutdownComplete() {
			told.add("stopped");
		}

		public void onFailure(Throwable t) {
			told.add(t);
		}
	}
}
