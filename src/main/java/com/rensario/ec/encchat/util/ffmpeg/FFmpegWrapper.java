/*
 * Installs an ffmpeg executable, shipped as a zipped raw resource, into the app's files directory
 * and runs it as a child process. setup must run first, because installBinary reads the context
 * and filesDir that setup stores. getVideoInfo runs ffmpeg -i and parses the duration and frame
 * size. compressVideo uses that result to build a transcode command and streams its output lines
 * through CompressLineListener to the caller's callback. Every command blocks the calling thread
 * until ffmpeg closes its output.
 */
package com.rensario.ec.encchat.util.ffmpeg;

import android.content.Context;
import android.graphics.Point;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class FFmpegWrapper {

	/**
	 * Maps os.arch by prefix: "arm..." gives ARMv7 and "i686" gives x86. Anything else, such as
	 * "aarch64" or a null property, gives NONE.
	 */
	public static CpuArch detectArch() {
		CpuArch arch = CpuArch.NONE;
		String abi = System.getProperty("os.arch");
		if (abi != null) {
			if (abi.startsWith("arm")) {
				return CpuArch.ARMv7;
			} else if (abi.startsWith("i686")) {
				return CpuArch.x86;
			}
		}
		return arch;
	}

	/**
	 * Copies the build for arch to ffmpeg.zip, unpacks it into filesDir, and marks the result
	 * executable. For NONE nothing is copied, so unzip throws FileNotFoundException unless an
	 * ffmpeg.zip is already present.
	 */
	private void installBinary(CpuArch arch) throws IOException {
		switch (arch) {
			case ARMv7:
				copyRawResource(context, R.raw.ffmpeg_armv7a, filesDir + "/ffmpeg.zip");
				break;
			case x86:
				copyRawResource(context, R.raw.ffmpeg_x86, filesDir + "/ffmpeg.zip");
				break;
			default:
				break;
		}
		File fZip = new File(filesDir + "/ffmpeg.zip");
		File fFilesDir = new File(filesDir);
		unzip(fZip, fFilesDir);
		// The archive must hold an entry named ffmpeg at its root, since that is the path
		// getBinaryPath returns and chmod targets.
		String binaryPath = getBinaryPath(context);
        makeExecutable(binaryPath);
	}
	
	public static String getBinaryPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg";
	}

	private void cleanupZip(String dir) {
		try {
            removeFile(dir + "/ffmpeg.zip");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void removeDir(String path) throws IOException {
		File dir = new File(path);
		if (dir.exists()) {
			String cmd = "rm -r " + path;
			Runtime.getRuntime().exec(cmd);
		}
	}

	/**
	 * verifyInstall accepts the binary only if its -version output contains this string.
	 */
	protected static final String VERSION = "n2.4.2";
	protected static final String TAG = "FFmpegHelper";

	/**
	 * Returns false when the version text differs, and also when the binary is missing or cannot
	 * start, because the IOException from execute is caught.
	 */
	private boolean verifyInstall(Context context) {
		boolean success = false;
		ArrayList<String> args = new ArrayList<String>();
		args.add(getBinaryPath(context));
		args.add("-version");
		try {
			String msg = execute(args);
			success = (msg.contains(VERSION));
		} catch (IOException e) {
		}
		return success;
	}

	private void removeFile(String path) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			String cmd = "rm " + path;
			Runtime.getRuntime().exec(cmd);
		}
	}

	// Converts an ffmpeg timestamp (h:m:s.f) to seconds
	final double parseTime(String time) {
		// The input needs at least h:m:s.f; a missing field or fraction throws
		// ArrayIndexOutOfBoundsException. The fraction is read as thousandths, so "1:02:03.250"
		// gives 3 + 120 + 3600 + 0.25 = 3723.25.
		String[] hms = time.split(":");
		String[] sf = hms[hms.length - 1].split("\\.");

		int h = Integer.parseInt(hms[0]);
		int m = Integer.parseInt(hms[1]);
		int s = Integer.parseInt(sf[0]);
		int f = Integer.parseInt(sf[1]);
		double total = s + m * 60 + h * 3600 + f / 1000d;
		return total;
	}

	/**
	 * When given only an input, ffmpeg prints the stream details and exits. Because stderr is
	 * merged, that text ends up in the returned string.
	 */
	public String getMediaInfo(Context context, String mediaPath) throws IOException {
		ArrayList<String> args = new ArrayList<String>();
		args.add(getBinaryPath(context));
		args.add("-i");
		args.add(mediaPath);
		return new FFmpegWrapper().execute(args);
	}

	public String execute(ArrayList<String> args) throws IOException {

		return runCommand(args, null);
	}

	/**
	 * Holds the highest percent reported so far. CompressLineListener raises it and passes only
	 * increases to the callback.
	 */
	protected int progress = 0;

	/**
	 * Merging stderr matters because ffmpeg writes its log and progress lines there. Each line
	 * goes to the listener before being appended, and the result is all lines joined with
	 * newlines. The exit code is not read.
	 */
	public String runCommand(ArrayList<String> args, LineListener listener) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(args);
		builder.redirectErrorStream(true);

		Process process = builder.start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuilder result = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			if (listener != null) {
				listener.onLine(line);
			}
			result.append(line).append("\n");
		}

		return result.toString();
	}

	protected Context context;
	protected String filesDir;

	/**
	 * Installs only when the current binary fails verifyInstall. Any exception during install is
	 * printed rather than thrown.
	 */
	public void setup(Context c) {
		context = c;
		CpuArch _arch = detectArch();
		filesDir = String.valueOf(c.getFilesDir());

		long time = System.currentTimeMillis();

		if (!verifyInstall(c)) {
			try {
				installBinary(_arch);
				if (!verifyInstall(c)) {
					// With NONE, the first install throws unless a zip already exists, and the
					// catch then skips this fallback.
					if (_arch == CpuArch.ARMv7) {
						installBinary(CpuArch.x86);
					} else {
						installBinary(CpuArch.ARMv7);
					}
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			} finally {
				// Runs whether or not the install succeeded, so the copied zip is removed in both
				// cases.
				cleanupZip(filesDir);
			}
		}
		AppLogger.logDebug("FFmpegHelper", "Class(FFmpegHelper) - Method(setup) - Line(45): Setup lib in: " + (System.currentTimeMillis() - time) + ", Success: " + verifyInstall(c) + ", CPU type: " + _arch);
	}




	public void copyRawResource(Context context, int resId, String targetName) throws IOException {
		FileOutputStream out = new FileOutputStream(targetName);
		InputStream in = context.getResources().openRawResource(resId);
		try {
			byte[] buff = new byte[2048];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		} finally {
			out.flush();
			out.close();
			in.close();
		}
	}


	/**
	 * Blocks until ffmpeg finishes writing. A width over 420, or 0 when no size was found, forces
	 * 420x320; otherwise the source size is kept, so 1280x720 becomes 420x320 while 320x240 stays.
	 */
	public void compressVideo(Context context, String videoPath, String targetPath, CompressCallback callback) {
		VideoInfo videoInfo = getVideoInfo(context, videoPath);
		final double duration = videoInfo.getDuration();
		AppLogger.logDebug("FFmpegHelper", "Class(FFmpegHelper) - Method(compressVideo) - Line(236): Input: Duration: " + duration + ", Size: " + videoInfo.size);

		int w = videoInfo.size.x, h = videoInfo.size.y;
		if (videoInfo.size.x > 420 || videoInfo.size.x == 0) {
			w = 420;
			h = 320;
		}

		AppLogger.logDebug("FFmpegHelper", "Class(FFmpegHelper) - Method(compressVideo) - Line(241): Output size: " + new Point(w, h));
		ArrayList<String> args = new ArrayList<String>();
		args.add(getBinaryPath(context));
		args.add("-nostdin");

		args.add("-i");
		args.add(videoPath);

		args.add("-s");
		args.add(w + "x" + h);

		args.add("-r");
		args.add("" + 24);

		args.add("-b:v");
		args.add("384k");

		args.add("-vcodec");
		args.add("libx264");
		args.add("-profile:v");
		args.add("baseline");

		args.add("-acodec");
		args.add("aac");

		args.add("-ac");
		args.add("2");

		// Lets ffmpeg use encoders it marks as experimental, as its built-in aac encoder may
		// require.
		args.add("-strict");
		args.add("experimental");

		args.add("-b:a");
		args.add("128k");

		args.add("-ar");
		args.add("16000");

		// Overwrites an existing target without a prompt, since -nostdin leaves no way to answer
		// one.
		args.add("-y");
		args.add(targetPath);

		// The callback gets 0 before ffmpeg starts; later events come from the line listener. An
		// IOException, as when ffmpeg cannot start, is printed and reported through onError.
		if (callback != null) {
			callback.onProgress(0);
		}

		try {
			// duration is 0 when parsing failed. The listener's division then yields infinity or
			// NaN, which the cast and the cap turn into 100 or nothing at all.
			runCommand(args, new CompressLineListener(this, callback, duration));
		} catch (IOException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onError(String.valueOf(e));
			}
		}
	}


	/**
	 * Writes each entry under directory, creating parent folders as needed. It throws
	 * FileNotFoundException when a folder cannot be made.
	 */
	public void unzip(File zipfile, File directory) throws IOException {
		ZipInputStream zfile = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
		try {
			ZipEntry ze = null;
			byte[] buff = new byte[2048];
			while ((ze = zfile.getNextEntry()) != null) {
				String path = ze.getName();
				File unzipFile = new File(directory, path);
				File dir = (ze.isDirectory()) ? unzipFile : unzipFile.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Failed to ensure directory: " +
							dir.getAbsolutePath());
				if (ze.isDirectory())
					continue;
				FileOutputStream fout = new FileOutputStream(unzipFile);
				try {
					int len;
					while ((len = zfile.read(buff)) != -1) {
						fout.write(buff, 0, len);
					}
				} finally {
					fout.close();
				}
			}
		} finally {
			zfile.close();
		}
	}


	/**
	 * Sets owner-only rwx, and returns once chmod has finished.
	 */
	public void makeExecutable(String path) throws IOException {
		// Waiting matters because setup calls verifyInstall right after. If interrupted, the
		// interrupt flag is restored and chmod may still be running.
		try {
			Runtime.getRuntime().exec("chmod 700 " + path).waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void copyFile(String src, String num) throws IOException {
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			is = new FileInputStream(src);
			os = new FileOutputStream(num);
			IOUtils.copy(is, os);
		} finally {
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Returns 0x0 and 0 for whatever it cannot find, and also on IOException. Duration is taken
	 * between the first colon and the first comma, so "  Duration: 00:01:05.500, start: 0" gives
	 * 65.5.
	 */
	public VideoInfo getVideoInfo(Context context, String path) {
		Point size = new Point(0, 0);
		double duration = 0;
		try {
			String result = getMediaInfo(context, path);
			AppLogger.logDebug("FFmpegHelper", "Class(MainActivity) - Method(onCreate) - Line(39): " + result);
			String[] lines = result.split("\\r?\\n");
			if (lines.length > 0) {
				// stops scanning at the first valid video size
				search:
				for (int k = 0; k < lines.length; k++) {
					String line = lines[k];
					if (line.contains("Duration")) {
						String sub = line.substring(line.indexOf(":") + 1, line.indexOf(","));
						duration = parseTime(sub.trim());
					} else if (line.contains("Stream") && line.contains("Video")) {
						AppLogger.logDebug("FFmpegHelper", "Class(FFmpegHelper) - Method(getVideoInfo) - Line(176): Line: " + line);
						// Takes the first comma part containing an x that parses as two positive
						// ints, using only its first word, so "1280x720 [SAR 1:1 DAR 16:9]" gives
						// 1280 and 720. The empty catch skips parts that contain an x but are not
						// sizes.
						String[] vInfo = line.split(",");
						for (int j = 0; j < vInfo.length; j++) {
							String s = vInfo[j].trim();
							if (s.contains("x")) {

								if (s.contains(" ")) {
									String[] s0 = s.split("\\s+");
									s = s0[0];
								}

								String[] wh = s.split("x");
								int w = 0;
								int h = 0;

								try {
									w = Integer.valueOf(wh[0]);
									h = Integer.valueOf(wh[1]);
									if (w > 0 && h > 0) {
										size.set(w, h);
										break search;
									}
								} catch (Exception ex) {
								}

							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new VideoInfo(this, size, duration);
	}

}
