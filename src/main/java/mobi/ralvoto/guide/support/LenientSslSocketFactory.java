/*
 * SSL socket factory that forwards every call to the default TLS factory. It differs only when
 * layering TLS over an existing socket, where it first calls setHostName with the requested host.
 * A context initialized with all-null arguments uses the platform's default key managers, trust
 * managers and random source. GuideFetcher installs an instance as the HTTPS default.
 */
package mobi.ralvoto.guide.support;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class LenientSslSocketFactory extends SSLSocketFactory {
	
	/**
	 * Set once in the constructor; every overridden method forwards to it.
	 */
	SSLSocketFactory delegate	= null;
	
	public LenientSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
	 	SSLContext 	context	= null;
	 	context 			= SSLContext.getInstance("TLS");
	 	context.init(null, null, null);
	 	delegate 			= context.getSocketFactory();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean 
	autoClose) throws IOException {
		// Runs before delegation, so the delegate finds the requested host name on the socket's
		// address object.
		setHostName(s, host);
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override public String[] getDefaultCipherSuites() {
		return 	delegate.getDefaultCipherSuites();
	}

	@Override public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

    // writes the host name into the socket's InetAddress via reflection
    private void setHostName(Socket s, String hostName) {
        try {
            Field f;
            f = InetAddress.class.getDeclaredField("hostName");
            f.setAccessible(true);
            // Any reflection failure is swallowed, and the socket is still wrapped with its
            // address unchanged.
            f.set(s.getInetAddress(), hostName);
        } catch (Exception ex) {
        	;
        }
	}
    
    /**
     * see {@link SSLSocketFactory#createSocket(InetAddress, int, InetAddress, int)}
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
    	return delegate.createSocket(address, port, localAddress, localPort);
    }
    
    /**
     * see {@link SSLSocketFactory#createSocket(String, int, InetAddress, int)}
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
    	return delegate.createSocket(host, port, localHost, localPort);
    }
    
    /**
     * see {@link SSLSocketFactory#createSocket(String, int)}
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
    	return delegate.createSocket(host, port);
    }
    
    /**
     * see {@link SSLSocketFactory#createSocket(InetAddress, int)}
     */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
    	return delegate.createSocket(host, port);
    }	
}
