/*
 * Forwards each accepted datagram from the listening ports to one fixed host and port, reusing the
 * receiving socket and packet, so the target sees this server's listening port as the source;
 * subclasses can limit the senders by overriding accept.
 */
package com.fenrerix.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One way UDP proxy Forwards UDP traffic from listening port/ports to target
 * host:port
 */
public class OneWayUdpProxy extends GenericUdpServer {
	private static Logger LOG = LoggerFactory.getLogger(OneWayUdpProxy.class);

	private volatile InetAddress target;
	private int targetPort;

	public OneWayUdpProxy(String threadPrefix, String ports, String targetHost,
			int targetPort) throws UnknownHostException {

		super(threadPrefix, ports);

		this.targetPort = targetPort;
		target = InetAddress.getByName(targetHost);
	}

	protected boolean accept(DatagramPacket packet) {
		return true; // for anybody
	}

	@Override
	protected void processPacket(DatagramSocket socket, DatagramPacket packet) {

		if (!accept(packet))
			return;

		InetAddress dest = target;
		// Listeners start inside the superclass constructor, so a packet can arrive before target
		// is assigned; such a packet is dropped.
		if (dest == null)
			return;

		packet.setAddress(dest);
		packet.setPort(targetPort);

		try {
			socket.send(packet);
		} catch (IOException e) {
			LOG.warn("Exception Trying to proxy UDP", e);
		}
	}
}
