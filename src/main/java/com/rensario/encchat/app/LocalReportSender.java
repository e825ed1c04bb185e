/*
 * ACRA report sender that turns a crash report into an ACTION_SEND email intent. It writes one
 * field=value line per configured field, or per ACRA's default mail fields when none are
 * configured, and skips LOGCAT. When the log-file preference is on, the LOGCAT line is added, and
 * the text is written to log.txt under AppConfig.SDCARD_PATH and attached by file URI.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rensario.encchat.util.AppLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.acra.ACRA;
import org.acra.ReportField;

class LocalReportSender implements org.acra.sender.ReportSender {
    private FileWriter logWriter;
    final KryptoApplication application;
    
    public LocalReportSender(KryptoApplication app, Context con) {
        application = app;
    	logWriter = null;
    }

    @Override
    public void send(Context con, org.acra.collector.CrashReportData errorContent) {

		ReportField[] fields = ACRA.getConfig().customReportContent();
		if (fields.length == 0) {
			fields = org.acra.ACRAConstants.DEFAULT_MAIL_REPORT_FIELDS;
		}
		final StringBuilder builder = new StringBuilder();
		
		for (ReportField field : fields) {
			if (field != ReportField.LOGCAT) {
				builder.append(field.toString()).append("=");
				  builder.append(errorContent.get(field));
			    builder.append('\n');
			}
		}
		
		final String appPackName = application.getPackageName();
		String appVer = application.getResources().getString(R.string.Crash);
		// The subject is the package name followed directly by the Crash string resource, with no
		// separator.
		String subject = appPackName + appVer;
		// The body is taken here, before the LOGCAT line is appended below, so the email text
		// never contains logcat output; only the attached file does.
		String body = builder.toString();
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// required when starting from Application
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ACRA.getConfig().mailTo()});

		AppPreferences preference = AppPreferences.initInstance(application);
		boolean isEnableSendLogFile = preference.isEnableSendLogFile();

		if (isEnableSendLogFile)
		{
			for (ReportField field : fields) {
				if (field == ReportField.LOGCAT) {
					builder.append(field.toString()).append("=");
					builder.append(errorContent.get(field));
					builder.append('\n');
					break;
				}
			}

			File file = new File(AppConfig.SDCARD_PATH, "log.txt");


			try {
				file.createNewFile();
				// The false argument overwrites any earlier log.txt instead of appending to it.
				logWriter = new FileWriter(file, false);
				BufferedWriter out = new BufferedWriter(logWriter);
				out.write(builder.toString());
				out.flush();
				out.close();
			} catch (IOException e) {

				AppLogger.logError("LocalReportSender", "IO ERROR: " + e);
			} finally {
				if (logWriter != null) {
					try {
						logWriter.close();
					} catch (IOException e) {
						AppLogger.logError("LocalReportSender", "IO ERROR: " + e);
					}
				}
			}


			intent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse("file://" + AppConfig.SDCARD_PATH + "/" + file.getName()));
		}

		application.startActivity(intent);
		

    }
}
