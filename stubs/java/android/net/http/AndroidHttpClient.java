/*
 * Stand-in for android.net.http.AndroidHttpClient (removed from Android since API 23): hands the
 * requests on to Apache httpclient 4.5 with the given user agent.
 */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AndroidHttpClient
{
    private final CloseableHttpClient cliente;

    private AndroidHttpClient(String userAgent)
    {
        // The connection factories are given here because httpclient's default https factory
        // cannot load beside the older org.apache.http.conn.ssl classes Android still carries.
        cliente = HttpClients.custom()
                .setUserAgent(userAgent)
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new FabricaHttps())
                        .build()))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent)
    {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * Unlike Android's AndroidHttpClient, which refused requests made on the main looper's thread,
     * this stub sends them from any thread.
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        return cliente.execute(request);
    }

    public void close()
    {
        try
        {
            cliente.close();
        }
        catch (IOException e)
        {
            // nothing left to release
        }
    }

    /** https over the platform's TLS, checking the server's name against its certificate. */
    private static final class FabricaHttps implements LayeredConnectionSocketFactory
    {
        public Socket createSocket(HttpContext context)
        {
            return new Socket();
        }

        public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException
        {
            Socket s = (sock != null) ? sock : createSocket(context);
            if (local != null)
                s.bind(local);
            s.connect(remote, timeout);
            return createLayeredSocket(s, host.getHostName(), remote.getPort(), context);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException
        {
            SSLSocket ssl = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters p = ssl.getSSLParameters();
            p.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(p);
            ssl.startHandshake();
            return ssl;
        }
    }
}
