package app.chatutil;

import com.velbetro.sayhi.ChatHelper;

import java.util.concurrent.ExecutorService;

public final class ServerUrls {

	public static final ExecutorService workerPool;

	/** The main API. */
	public static String baseUrl = "https://server.example/";
	/** The second API host. */
	public static String apiUrl = "https://api.example/";
	/** The call server, set from the login reply. */
	public static String rtcUrl;

	/** The app's storage folder, and its cache folder inside. */
	public static String tempDir;
	public static String localDir;

	public static String appCdnUrl = "https://cdn1.example/app/";

	public static String euServerUrl = "https://eu.api.example";

	public static String s3Url = "http://storage.example/" + "sp/a/";

	public static String cdnUrl = "http://cdn2.example/";

	public static String cdnUrlAlt = "http://cdn3.example/";

	static {
		// Tasks submitted here share ChatHelper's executor. It is bound when this class first
		// loads.
		workerPool = ChatHelper.executor;
	}


}
