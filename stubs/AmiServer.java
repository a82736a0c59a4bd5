// Stand-in for the AMI bookkeeping server that taginfo reads: serves its command servlet on
// 127.0.0.1 and answers SearchQuery from stubs/ami-data.txt. Run: java stubs/AmiServer.java [port]
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmiServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/AMI/servlet/net.hep.atlas.Database.Bookkeeping.AMI.Servlet.Command", ex -> {
			String command = "";
			for (String p : ex.getRequestURI().getRawQuery().split("&"))
				if (p.startsWith("Command=")) command = URLDecoder.decode(p.substring(8), "UTF-8");
			String[] words = command.trim().split(" +");
			StringBuilder out = new StringBuilder("<a href=\"/AMI\">AMI</a>\n");
			if (words[0].equals("SearchQuery")) {
				// "-key=value" options; a record is printed when it holds every pair
				List<String> wanted = new ArrayList<>();
				for (int i = 1; i < words.length; i++) wanted.add(words[i].substring(1));
				for (String record : Files.readAllLines(Paths.get("stubs", "ami-data.txt")))
					if (Arrays.asList(record.split(" ")).containsAll(wanted)) out.append(record).append('\n');
			} else {
				out.append("taginfo_error unknown command ").append(words[0]).append('\n');
			}
			byte[] body = out.append("AMI_RESULT_END\n").toString().getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		System.out.println("AMI stand-in listening on port " + server.getAddress().getPort());
	}
}
