package server;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * 本地 HTTP 服务：在 localhost 的空闲端口上监听，后台线程接收请求，
 * 读取请求行与请求头后把路径交给子类处理。
 */
public abstract class ProxyServerBase implements Runnable {

    public ServerSocket serverSocket;

    protected ProxyServerBase() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
    }

    // 子类准备好后再开始接收请求
    protected final void start() {
        Thread thread = new Thread(this, "ProxyServer");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(() -> handle(socket)).start();
            } catch (IOException e) {
                Log.e("ProxyServer", "accept failed", e);
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String line;
            do {
                line = reader.readLine();
            } while (line != null && !line.isEmpty());

            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            serve(URLDecoder.decode(path, "UTF-8"), client.getOutputStream());
        } catch (IOException e) {
            Log.e("ProxyServer", "request failed", e);
        }
    }

    /** 写出路径对应的完整 HTTP 响应 */
    protected abstract void serve(String path, OutputStream out) throws IOException;
}
