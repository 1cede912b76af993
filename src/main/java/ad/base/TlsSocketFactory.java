/*
 * SSL socket factory that wraps the platform's default TLS factory and limits every socket it
 * creates to the TLSv1.1 and TLSv1.2 protocols. Cipher suite queries pass straight through.
 * HttpUrlClient installs it as the default for HttpsURLConnection.
 */
package ad.base;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory delegate;

	public TlsSocketFactory() throws KeyManagementException,
			NoSuchAlgorithmException {
		// Null key managers, trust managers and random source make init use the platform defaults.
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, null, null);
		delegate = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {
		return enableTlsOnSocket(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return enableTlsOnSocket(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		return enableTlsOnSocket(delegate.createSocket(host, port, localHost,
				localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTlsOnSocket(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return enableTlsOnSocket(delegate.createSocket(address, port,
				localAddress, localPort));
	}

	/**
	 * Null and non-SSL sockets come back unchanged; setEnabledProtocols throws if the platform
	 * does not support a listed version.
	 */
	private static Socket enableTlsOnSocket(Socket socket) {
		if (socket != null && (socket instanceof SSLSocket)) {
			((SSLSocket) socket)
					.setEnabledProtocols(new String[] {
							"TLSv1.1", "TLSv1.2" });
		}

		return socket;
	}
}
