/*
 * A SocketFactory that delegates every createSocket overload to the platform default factory, then
 * sets the same options on the new socket before returning it. The factory also keeps the most
 * recently created socket. A single shared instance is handed out lazily.
 */
package com.rensario.encchat.app.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

/**
 * Socket factory that applies the same socket options to every socket it creates.
 */
public class KeepAliveSocketFactory extends SocketFactory
{
	private static KeepAliveSocketFactory instance;
	private static SocketFactory defaultFactory = SocketFactory.getDefault();
	/**
	 * Each createSocket call overwrites this field, so it refers only to the newest socket.
	 */
	private Socket lastSocket;
	
	public static KeepAliveSocketFactory getInstance() {
		// Created on first call without a lock, so the instance is not guarded against concurrent
		// first calls.
		if(instance==null) {
			instance = new KeepAliveSocketFactory();
		}
		return instance;
	}
	
	/**
	 * Turns keep-alive off and leaves Nagle's algorithm on, since TcpNoDelay is false. The read
	 * timeout is 30,600,000 ms, which is 30,600 seconds or 8.5 hours, so a blocked read only
	 * throws SocketTimeoutException after that long.
	 */
	private static void configureSocket(Socket s) throws SocketException {
		s.setKeepAlive(false);
		s.setSoTimeout(30600000);
		s.setTcpNoDelay(false);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		lastSocket = defaultFactory.createSocket(host, port);
		configureSocket(lastSocket);
		return lastSocket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		lastSocket = defaultFactory.createSocket(host, port, localHost, localPort);
		configureSocket(lastSocket);
		return lastSocket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		lastSocket = defaultFactory.createSocket(host, port);
		configureSocket(lastSocket);
		return lastSocket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		lastSocket = defaultFactory.createSocket(address, port, localAddress, localPort);
		configureSocket(lastSocket);
		return lastSocket;
	}
}
