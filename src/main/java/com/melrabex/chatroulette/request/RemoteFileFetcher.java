/*
 * Downloads remote content over HttpURLConnection, using 20-second connect and read timeouts and
 * following redirects. fetchImageBytes maps a "prefix_path" key onto a host and reads the body
 * into memory through fetchUrlBytes. downloadToFile, downloadResource and downloadResourceTo
 * stream to disk. Each of them first uses isInside to confirm that the target resolves within the
 * given folder.
 */
package com.melrabex.chatroulette.request;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.chatutil.ServerUrls;

public final class RemoteFileFetcher {
	
	/**
	 * Streams the URL into the file and returns true only after a full copy. On an IOException it
	 * returns false, and the finally block closes whatever was opened.
	 */
	private static boolean downloadFile(final File file, final String url) {
		InputStream is = null;
		BufferedOutputStream bos = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(true);
			conn.setDoInput(true);
			is = new BufferedInputStream(conn.getInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(file));
			byte[] bs = new byte[1024];
			int cnt;
			while ((cnt = is.read(bs)) > 0) {
				bos.write(bs, 0, cnt);
			}
			is.close();
			conn.disconnect();
			bos.flush();
			bos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
    public static byte[] fetchImageBytes(String url) {
        try {
            
            final String[] token;
        int i;
        // The key is split at the first underscore, which must not be at index 0. So "a-u_x/y.png"
        // becomes "a-u" and "x/y.png", and "_x" or a key with no underscore gives null.
        if (url.indexOf("_") > 0 && ((i = url.indexOf("_")) != -1) ) {
        	  token  = new String[] {url.substring(0, i), url.substring(i + 1)};
        } else {
        	return null;
        }
        
        // The first token selects the base URL and the second is appended as is. "a-u" and
        // "hi-icon" both use cdnUrl, and "urpo" uses cdnUrlAlt.
        if (token[0].equals("moca-icon")) {
            
                try {
                	return fetchUrlBytes(
        					"https://icons.cdn.example/filters:"
        							+ "quality(50)/a/" 
        							+ token[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            
        } else if (token[0].equals("a-u")) {
            
                try {
                	return fetchUrlBytes(
        					ServerUrls.cdnUrl 
        							+ token[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            
        } else if (token[0].equals("g-st")) {
            
                try {
                	 final String temp = ServerUrls.tempDir;
                	 return
                			fetchUrlBytes(
        					"http://stickers.cdn.example/"
        							 
        							+ token[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            
        } else if (token[0].equals("hi-plugin")) {
            
                try {
               	 final String temp = ServerUrls.tempDir;
                	 return
               			fetchUrlBytes(
       					"http://plugins.cdn.example/"
       							 
       							+ token[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            
        } else if (token[0].equals("pluginroid")) {
            	// This branch has no inner try, so its failures are caught by the outer handler,
            	// which also gives null.
            	return
            			fetchUrlBytes(
            					"http://addons.cdn.example/"
            							
            							+ token[1]);
                
		} else if (token[0].equals("hi-icon")) {
		            
		                try {
		                	return fetchUrlBytes(
		        					ServerUrls.cdnUrl
		        							+ token[1]);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                    return null;
		                }
		            
        } else if (token[0].equals("urpo")) {
            
                try {
                	return fetchUrlBytes(
        					ServerUrls.cdnUrlAlt
        							+ token[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            
        }
        } catch (Exception e) {
			e.printStackTrace();
    	}
    	// An unknown prefix falls through every branch and gives null.
    	return null;
    }
	/**
	 * Reads the whole body into a byte array. It returns null for an empty body. Any exception is
	 * thrown again unchecked through rethrow, so callers may see an IOException that is not
	 * declared.
	 */
	public static byte[] fetchUrlBytes(final String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(true);
			conn.setDoInput(true);
			is = conn.getInputStream();
			byte[] bs = null;
		
			BufferedInputStream buf = new BufferedInputStream(is, 8190);
			
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            byte[] buffer = new byte[128];
	            int len = 0;
	            while ((len = buf.read(buffer)) != -1) {
	                baos.write(buffer, 0, len);
	            }
			bs = baos.toByteArray();
			
			try {
				buf.close();
			} catch (Exception e) {

			}
			if (bs != null && bs.length > 0) {
				
				return bs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw rethrow(e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				
				conn.disconnect();
			} catch (Exception e) {

			}
		}
		return null;
	}
	/**
	 * Writes to fileName + ".tmp" and renames it only after the copy succeeds, so the final name
	 * never holds a partial download.
	 */
	public static void downloadToFile(String tmpFolder, String fileName,
			final String url) throws IOException {
		File temp = new File(tmpFolder, fileName + ".tmp");
		// Both the temporary and the final path are checked, since either could be pushed outside
		// the folder by ".." in fileName.
		if (!isInside(tmpFolder, temp) || !isInside(tmpFolder, new File(tmpFolder, fileName))) {
			throw new IOException("File name outside folder: " + fileName);
		}
		FileOutputStream fout = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(true);
			conn.setDoInput(true);
			is = conn.getInputStream();
			BufferedInputStream buf = new BufferedInputStream(is, 4096);
			fout = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int l;
			while ((l = buf.read(buffer, 0, 4096)) != -1) {
				fout.write(buffer, 0, l);
			}
			try {
				buf.close();
				fout.close();
			} catch (Exception e) {

			}

			// The return value of renameTo is ignored, so a failed rename leaves the .tmp file and
			// throws nothing.
			temp.renameTo(new File(tmpFolder, fileName));
		} catch (Exception e) {
			e.printStackTrace();
			// A failed transfer removes the partial .tmp file before the exception is passed on to
			// the caller.
			if (temp.exists()) {
				temp.delete();
			}
			throw e;
		} finally {
			try {
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {

			}
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {

			}
		}
	}
	/**
	 * The same url string serves both as the relative file path under tempDir and as the suffix on
	 * s3Url.
	 */
	public static boolean downloadResource(final String tempDir , final String url) {
		final File file = new File(tempDir, url);
		if (!isInside(tempDir, file)) {
			return false;
		}
		return downloadFile(file,
				ServerUrls.s3Url+url);
	}
	/**
	 * Same as downloadResource, but the file name comes from targetFn and does not depend on the
	 * remote path.
	 */
	public static boolean downloadResourceTo(final String tempDir , final String url, final String targetFn) {
		final File file = new File(tempDir, targetFn);
		if (!isInside(tempDir, file)) {
			return false;
		}
		return downloadFile(file,
				ServerUrls.s3Url+url);
	}

	// whether the file resolves to a location below the given folder
	private static boolean isInside(final String dir, final File file) {
		try {
			final String basePath = new File(dir, "").getCanonicalPath();
			// The trailing separator stops a sibling with the same prefix from matching: for base
			// "/data/tmp", the path "/data/tmp2/a" fails, while "/data/tmp/a" passes.
			final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
