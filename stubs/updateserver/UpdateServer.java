// Stand-in for the update server behind check.php, which is not here: a small working replacement on
// 127.0.0.1. Its folder holds one sub-folder per group; a group's revision is the newest last-modified
// time of its files, in whole seconds.
// Run: java -cp target/classes updateserver.UpdateServer <folder> <port>
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {
	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Update server on http://127.0.0.1:"+server.getAddress().getPort());
	}
	
	/**
	 * Starts the server; port 0 takes a free one
	 * */
	public static HttpServer start(final File folder, int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = new byte[0];
			int status = 200;
			if(path.equals("/check.php"))
			{
				// check.php?group=G&revision=R lists G's files when R is below G's revision
				Map<String, String> query = new HashMap<String, String>();
				for(String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&"))
				{
					String[] nameValue = pair.split("=", 2);
					query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
				}
				String group = query.get("group");
				File[] files = new File(folder, String.valueOf(group)).listFiles(File::isFile);
				if(files != null)
				{
					Arrays.sort(files);
					long revision = 0;
					StringBuilder list = new StringBuilder();
					for(File file : files)
					{
						revision = Math.max(revision, file.lastModified() / 1000);
						list.append(group).append('/').append(file.getName()).append('\n');
					}
					if(Long.parseLong(query.getOrDefault("revision", "0")) < revision)
						body = list.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
			else
			{
				// A group's file, which the queued downloads fetch
				File file = new File(folder, path);
				if(file.isFile())
					body = Files.readAllBytes(file.toPath());
				else
					status = 404;
			}
			exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
			try(OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
