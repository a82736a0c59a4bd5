/*
 * Starts the AMI server script in a child JVM once for the whole class, on a port the OS picks,
 * and stops it after all tests. Each test runs the compiled taginfo class in a fresh JVM whose
 * HTTP proxy points at that port, then compares its exit status and merged output with one
 * expected string.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the built taginfo as a child process, sent through the proxy settings to the AMI stand-in. */
public class TaginfoTest {

	private static final String JAVA = System.getProperty("java.home") + "/bin/java";
	private static Process server;
	private static String port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(JAVA, "stubs/AmiServer.java", "0").redirectErrorStream(true).start();
		// Only the first output line is read, and the greedy pattern strips everything up to its
		// last space, so "... on port 41234" leaves "41234".
		port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().replaceAll(".* ", "");
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** Exit status, a newline, then what taginfo printed. */
	private static String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(JAVA, "-Dhttp.proxyHost=localhost",
				"-Dhttp.proxyPort=" + port, "-cp", "target/classes", "taginfo"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a full pipe cannot stall the child;
		// joining with newlines drops the trailing one.
		String out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.joining("\n"));
		return p.waitFor() + "\n" + out;
	}

	@Test
	public void usage() throws Exception {
		assertEquals("0\nTC2:\n> taginfo AMI [command] [options]", run());
	}

	@Test
	public void searchQueryPrintsMatchingRecords() throws Exception {
		assertEquals("0\n\nproject=DC1 processingStep=simulation dataset=dc1.002000.simul.0001"
				+ "\nproject=DC1 processingStep=simulation dataset=dc1.002001.simul.0002",
				run("AMI", "SearchQuery", "-project=DC1", "-processingStep=simulation"));
	}

	@Test
	public void errors() throws Exception {
		assertEquals("1\nerror : first command argument must be 'AMI' ", run("TAG"));
		assertEquals("1\n\nerror : server side error", run("AMI", "Nope"));
	}
}
