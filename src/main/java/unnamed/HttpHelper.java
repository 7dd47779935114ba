/*
 * Blocking HTTP GET and POST helpers that return the response body as a string, plus a file
 * download that reports progress and a status code through callbacks. Each async method starts a
 * new thread and calls its callback on that thread; HttpTask runs the same operations on an
 * AsyncTask, choosing one by a tag in its first parameter. Downloads write to the file name plus
 * ".tmp" and rename it when the transfer ends. The connection field holds the latest download's
 * connection so cancel() can disconnect it from another thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

public class HttpHelper  {


		// 打印
		private static final String TAG = "HttpRequest";
		// 异步处理
		private static final String GET_KEY = "eGetKey";
		private static final String POST_KEY = "ePostKey";
		private static final String DOWNLOAD_KEY = "eDownloadKey";
		/**
		 * Written by downloadFile and cleared by it or by cancel(); only one transfer at a time is
		 * tracked.
		 */
		private HttpURLConnection connection = null;

		/**
		 * The timeout is a connect timeout in milliseconds; zero or less leaves the default in
		 * place.
		 */
		public static String getWithTimeout(String url, int timeout) {
			return doGet(url, timeout);
		}

		public static String get(String url) {
			return getWithoutTimeout(url);
		}

		public static String post(String url, String param) {
			return doPost(url, param);
		}
		
		/**
		 * Returns "0" on success, "-1" when no 200 response comes back, and "-2" when a later step
		 * throws; the progress callback gets the same codes.
		 */
		private String downloadFile(String strurl, String fileName, Object cbkobj, ProgressCallback dlcbk) {
			int errRet = 0;
			InputStream is = null;
			FileOutputStream fos = null;
			String tmpFileName = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(strurl);
				// Each transfer keeps its own connection; the field holds the latest one so
				// cancel() can disconnect it from another thread.
				connection = (HttpURLConnection) url.openConnection();
				this.connection = connection;
				connection.setConnectTimeout(3000);// 设置超时的时间
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

				try {
					int res = connection.getResponseCode();
					// 响应代码200，表示服务器资源解析成功
					if (res != HttpURLConnection.HTTP_OK) {
						throw new Exception("文件读取失败:" + res);
					}
				} catch (Exception e) {
					// Exceptions thrown by getResponseCode land here as well, so any connect
					// failure returns "-1".
					if(dlcbk != null) dlcbk.onProgress(cbkobj, -1, 0);
					return "-1"; // 网络失败
				}

				// Data is copied in 128 KiB chunks, and the progress callback fires after each
				// chunk.
				byte[] bytes = new byte[1024*128];
				// 读取到的数据长度
				int len;
				// 获取文件总的长度
				int length = connection.getContentLength();

				// 获取文件输入流
				is = connection.getInputStream();
				// 获取需要下载文件的本地位置
				File myFile = new File(fileName);
				// 删除本地已有相同名称的文件
				if (myFile.exists()) {
					// The existing file is removed before any data arrives, so a failed download
					// leaves no file under that name.
					myFile.delete();
				}

				// Data goes to a temporary name first, so the final name appears only once the
				// stream has been read to its end.
				tmpFileName = fileName + ".tmp";
				myFile = new File(tmpFileName);
				// 删除本地已有相同名称的临时文件
				if (myFile.exists()) {
					myFile.delete();
				}

				fos = new FileOutputStream(myFile);
				// 当前已下载文件的长度
				int download = 0;
				while ((len = is.read(bytes)) != -1) {
					fos.write(bytes, 0, len);

					download += len;

					// Fraction of the reported length read so far: 65536 of 131072 bytes gives
					// 0.5. Without a reported length it stays 0.
					double progress = length > 0 ? download * 1.0 / length : 0;
					if(dlcbk != null) dlcbk.onProgress(cbkobj,0, progress);

				}
				fos.close();
				is.close();

				myFile.renameTo(new File(fileName));

				connection.disconnect();
				// Status 1 with fraction 1.0 marks completion.
				if(dlcbk != null) dlcbk.onProgress(cbkobj, 1, 1.0);
					
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
					FileUtil.deleteFile(tmpFileName);
				} catch (Exception ee) {
					ee.printStackTrace();
				}

				// A failure after the response check is reported as -2 once the stream and
				// temporary file are cleaned up.
				errRet = -2;
			} finally {
				// Clears the field only if it still holds this call's connection, so a newer
				// download's connection stays cancellable.
				if (this.connection == connection) {
					this.connection = null;
				}
			}
			if(dlcbk != null && errRet !=0) dlcbk.onProgress(cbkobj, -2, 0);
			return "" + errRet;
			
		}

		private static String getWithoutTimeout(String url) {
			return doGet(url, -1);
		}

		/**
		 * Any exception is swallowed, so a failure returns an empty string or whatever body was
		 * read before it.
		 */
		private static String doGet(String url, int timeout) {
			String result = "";
			BufferedReader bufferedReader = null;
			try {
				URL realUrl = new URL(url);
				URLConnection connection = realUrl.openConnection();
				if (timeout > 0) {
					connection.setConnectTimeout(timeout);
				}

				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("accept", "*/*");
				connection.setRequestProperty("connection", "Keep-Alive");
				connection.setRequestProperty("user-agent",
						"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
				connection.connect();
				// Response headers are printed to standard output before the body is read.
				Map map = connection.getHeaderFields();
				Iterator iterator = map.keySet().iterator();

				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					System.out.println(key + "--->" + map.get(key));
				}

				bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// readLine drops line breaks, so the lines come back joined with no separator.
					result = result + line;
				}
			} catch (Exception e) {
			} finally {
				try {
					if (bufferedReader != null) {
						bufferedReader.close();
					}
				} catch (Exception e) {
				}
			}

			return result;
		}

		/**
		 * Like doGet, every error is swallowed and the return is an empty or partial body.
		 */
		private static String doPost(String url, String params) {
			String result = "";
			PrintWriter out = null;
			BufferedReader in = null;

			try {
				URL realUrl = new URL(url);
				URLConnection conn = realUrl.openConnection();
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("connection", "Keep-Alive");
				conn.setRequestProperty("user-agent",
						"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				out = new PrintWriter(conn.getOutputStream());
				// The parameter string is sent as the raw request body, encoded with the platform
				// default charset.
				out.print(params);
				out.flush();

				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line;
				while ((line = in.readLine()) != null) {
					result = result + line;
				}
			} catch (Exception e) {
			} finally {
				try {
					if (out != null) {
						out.close();
					}

					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
			}

			return result;
		}

		/**
		 * The status string is dropped; the caller learns the outcome only through the progress
		 * callback.
		 */
		public void downloadAsync(final String url, final String fileName, final Object cbkobj, final ProgressCallback dlcbk) {

			new Thread(new Runnable() {

					@Override
					public void run() {
						downloadFile(url,  fileName, cbkobj, dlcbk);
					}
				}).start();
		}
		
		/**
		 * The field is read into a local once, so a download clearing it at the same moment cannot
		 * turn the check and the disconnect into a null call.
		 */
		public void cancel() {
			HttpURLConnection current = connection;
			if (current == null) {
				return;
			}
			current.disconnect();
			connection = null;
		}

		/**
		 * Empty base type that lets HttpTask hold either callback kind and pick one with
		 * instanceof.
		 */
		public interface Callback {

		}

		public interface ProgressCallback extends Callback {
			/**
			 * prog is -1 for no 200 response, -2 for a later failure, 0 while reading and 1 when
			 * finished; dprog is the fraction read.
			 */
			void onProgress(Object cobj, int prog, double dprog);
		}

		public interface ResultCallback extends Callback {
			void onResult(Object cbo, String result);
		}

		/**
		 * The callback runs on the new worker thread, not on the caller's thread.
		 */
		public void getAsync(final String url, final Object cbo, final int timeout, final ResultCallback callback) {


			new Thread(new Runnable() {

					@Override
					public void run() {
						String result = HttpHelper.getWithTimeout(url, timeout);
						callback.onResult(cbo, result);
					}
				}).start();
		}

		public void getAsyncNoTimeout(final String url, final Object callbackObj, final ResultCallback callback) {

			new Thread(new Runnable() {

					@Override
					public void run() {
						String result = HttpHelper.get(url);
						callback.onResult(callbackObj, result);
					}
				}).start();
		}

		public void postAsync(final String url, final String params, final Object callbackObj, final ResultCallback callback) {

			new Thread(new Runnable() {

					@Override
					public void run() {
						String result = HttpHelper.post(url, params);
						callback.onResult(callbackObj, result);
					}
				}).start();
		}


	/**
	 * An inner class, since downloads use the outer instance's downloadFile and connection field.
	 */
	public  class HttpTask extends AsyncTask<String, Void, Boolean> {
		
			private Object callbackObj;
			private Context context;
			private Callback callback = null;
			 public HttpTask(Object cbkobj, Callback mCbk) {
					callbackObj = cbkobj;
				    callback = mCbk;
				}
			

		 		@Override
				public Boolean doInBackground(String... params) {
					String result = null;
					// params[0] is the tag and params[1] the URL; POST reads the body and download
					// the file name from params[2].
					if (params != null && params.length > 1) {
						String tag = params[0];
						if (TextUtils.isEmpty(tag)) {
							// An empty or unknown tag returns before any callback is called.
							return null;
						}

						if (tag.equals(GET_KEY)) {
							result = HttpHelper.get(params[1]);
						} else if (tag.equals(POST_KEY)) {
							result = HttpHelper.post(params[1], params[2]);
						} else if (tag.equals(DOWNLOAD_KEY)) {
							ProgressCallback dlcbk = null;
							if(callback instanceof ProgressCallback)
								dlcbk = (ProgressCallback)callback;
							result = downloadFile(params[1], params[2], callbackObj,dlcbk);
						} else {
							return null;
						}
					}

					// With fewer than two parameters, a ResultCallback still gets called, with a
					// null result.
					if (callback instanceof ResultCallback )
					{
						ResultCallback c = (ResultCallback) callback;
						c.onResult(callbackObj, result);
					}
					
					return null;
				}
			}
			
}
