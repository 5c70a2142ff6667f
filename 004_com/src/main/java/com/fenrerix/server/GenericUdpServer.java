/*
 * Receives UDP datagrams on each port in a comma-separated list and passes each one to a subclass
 * through processPacket, using a shared pool of ten threads. The constructor starts one listener
 * thread per positive port. Each listener binds its own socket, blocks in receive, and queues a
 * PacketTask that holds that socket and the received packet. Each task sets the sender's address
 * in the logging context and clears it afterwards, so processPacket can reply through the same
 * socket.
 */
package com.fenrerix.server;

import com.fenrerix.common.NamedThreadFactory;
import com.fenrerix.common.Utilities;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public abstract class GenericUdpServer {
	static final Logger LOG = LoggerFactory.getLogger(GenericUdpServer.class);

	ExecutorService executor;

	public GenericUdpServer(String threadPrefix, String ports) {

		executor = Executors.newFixedThreadPool(10, new NamedThreadFactory(
				threadPrefix));

		String arr[] = ports.split(",");

		for (String p : arr) {

			// An entry that does not parse falls back to 0 and, like zero or negative ports,
			// starts no listener; for example "5000,x,5001" opens two ports.
			int port = Utilities.parseInt(p, 0);

			if (port > 0)
				new UdpListener(this, threadPrefix, port);
		}

	}

	protected abstract void processPacket(DatagramSocket socket,
			DatagramPacket packet);

	static class UdpListener extends Thread {
		private GenericUdpServer server;
		private int port;

		UdpListener(GenericUdpServer server, String threadPrefix, int port) {
			this.server = server;
			this.port = port;
			setName(threadPrefix + ":" + port);
			start();
		}

		@Override
		public void run() {

			DatagramSocket datagramSocket;

			try {
				datagramSocket = new DatagramSocket(port);
			} catch (IOException e) {
				LOG.error("Could not start", e);
				return;
			}

			for (;;) {
				// Each datagram needs a fresh buffer because the packet goes to another thread
				// while this loop receives the next one; longer datagrams are cut to 2048 bytes.
				DatagramPacket datagramPacket = new DatagramPacket(
						new byte[2048], 2048);

				try {
					datagramSocket.receive(datagramPacket);
				} catch (IOException e) {
					LOG.error("Could not start", e);
					datagramSocket.close();
					return;
				}

				try {
					server.executor.execute(new PacketTask(server,
							datagramSocket, datagramPacket));
				} catch (Throwable t) {
					LOG.warn("Exception PacketTask scheduling", t);
				}
			}
		}
	}

	static class PacketTask implements Runnable {

		private GenericUdpServer server;
		private DatagramPacket packet;
		private DatagramSocket socket;

		public PacketTask(GenericUdpServer server, DatagramSocket socket,
				DatagramPacket packet) {

			this.server = server;
			this.socket = socket;
			this.packet = packet;
		}

		@Override
		public void run() {
			try {

				MDC.put("requestorIp", packet.getAddress().getHostAddress());
				server.processPacket(socket, packet);

			} catch (Throwable t) {
				LOG.info("Exception during processing", t);
			}
			MDC.clear();
		}
	}
}
