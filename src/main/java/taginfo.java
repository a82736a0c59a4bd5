import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * taginfo
 *
 * taginfo can be used to get AMI information.
 *
 * Typical use:
 *
 * > taginfo AMI [command] [option1] [option2]
 *
 */
public class taginfo {

	/**
	 * main
	 *
	 * typical use
	 *
	 * > taginfo AMI [command] [option1] [option2]
	 *
	 */
	public static void main(String[] args) throws UnsupportedEncodingException{


		// show usage when no arguments given
		if(args.length == 0){
			System.out.println("TC2:");
			System.out.println("> taginfo AMI [command] [options]");
			System.exit(0);
		}

		// command
		StringBuffer commandBuf = new StringBuffer();

		// create AMI command
		if(args[0].equals("AMI")){

			for(int i=1;i<args.length;i++){

				// explicit command
				if(i==1){
					// The first argument after AMI is always taken as the command, even if it
					// starts with "-".
					commandBuf.append(URLEncoder.encode(args[i],"UTF-8"));
				}
				// options
				else if (args[i].startsWith("-")) {
					// Each "-" option becomes "+-" plus its URL-encoded text, so
					// "-project=DC1" adds "+-project%3DDC1"; later arguments without "-" are
					// dropped.
					commandBuf.append("+-"+URLEncoder.encode(args[i].substring(1),"UTF-8"));
				}
			}
		}
		// give message and leave
		else{
			System.out.println("error : first command argument must be 'AMI' ");
			System.exit(1);
		}

		// read TC2 to get tag info
		readTC2(commandBuf.toString());
	}

	/**
	 * readTC2
	 *
	 * read TC2 to get AMI information
	 *
	 */
	private static void readTC2(String command){

		// server side producing error
		boolean hadError = false;

		// sample query, not used
		String dummy = "SearchQuery+-project%3DDC1+-processingStep%3Dsimulation+-sql%3D%22"+
		               "select+*+from+partition+limit+0%2C4000";

		// AMI web page
		String url = "http://bookkeeping.example:8080"+
			"/AMI/servlet/net.hep.atlas.Database.Bookkeeping.AMI.Servlet.Command?"+
			"Command="+command+
			"&&Converter=%2Fusr%2Flocal%2Fjakarta-tomcat-5.0.28%2Fwebapps%2FAMI%2FAMI%2Fxsl%2FAMIForNICOS.xsl&Valider=Execute"+
			"&gc=&ac=";

		try{

			InputStream inStream = (new URL(url)).openStream();
			BufferedReader buf = new BufferedReader( new InputStreamReader(inStream) );
			String str = "";

			// result
			StringBuffer result = new StringBuffer();

			// end tag
			boolean endFound = false;

			while(true){

				try{

					if((str = buf.readLine()) == null) break;

					// ignore link lines
					if(str.startsWith("<a href"))continue;

					// server side error
					if(str.trim().startsWith("taginfo_error")){
						// Output continues after a server error line, but the exit status becomes
						// 1.
						hadError = true;
						result.append("\nerror : server side error");
						continue;
					} 

					// if end tag found
					if(str.contains("AMI_RESULT_END")){
						// The end marker line itself is not copied; without it nothing is printed.
						endFound = true;
						continue;
					}

					// Each kept line is prefixed with a newline, so output starts with an empty
					// line.
					result.append("\n"+str);

				}catch(Exception e2){
					System.out.println("\nerror : "+e2.getMessage());
					System.exit(1);
				}

			}

			// end tag missing
			if(!endFound){
				// Caught below, so a partial result is never printed and the exit status is 1.
				throw new Exception("result is not ended properly");
			}

			System.out.println(result.toString());

		}catch(Exception e){
			System.out.println("\nerror : "+e.getMessage());
			System.exit(1);
		}

		// exit error
		if(hadError){
			System.exit(1);
		}
	}
}
