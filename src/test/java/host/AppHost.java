/*
 * Runs the app under Robolectric as an interactive program, commanded from standard input. main
 * runs the single test through JUnitCore, prints any failure traces and exits with 0 or 1. run
 * copies run/files into the app's files directory, starts the host, and handles commands until the
 * activity is finishing or input ends; it reports the screen and new log lines after each. It then
 * tears the activity down and copies the files back.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README): runs the Activity in its host and reads lines from standard input:
 * "tap X Y" (layout coordinates), "back", "text WORDS" (answers the open text dialog), "wait N"
 * (frames), "quit". After each line it prints the screen shown and the app's log lines since the
 * last one. The app's private files are kept between runs in run/files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppHost {
  /**
   * A relative path, so it is resolved from the working directory of the process.
   */
  private static final File SAVED = new File("run/files");

  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(AppHost.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    copy(SAVED, files);
    Host host = new Host();
    // 30 frames so the first screen is drawn before the first report.
    host.frames(30);
    int logged = report(host, 0);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while (!host.activity.isFinishing() && (line = in.readLine()) != null) {
      // The limit of 2 keeps the rest of the line whole, so "text" keeps the spaces between its
      // words.
      String[] words = line.trim().split("\\s+", 2);
      switch (words[0]) {
        case "tap":
          String[] xy = words[1].split("\\s+");
          // A missing or non-numeric coordinate throws and ends the run as a failure.
          host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
          // Each input is followed by 40 frames so screen changes have finished before the report.
          host.frames(40);
          break;
        case "back":
          host.back();
          host.frames(40);
          break;
        case "text":
          System.out.println(host.text(words.length > 1 ? words[1] : "") ? "text entered" : "no text dialog");
          host.frames(40);
          break;
        case "wait":
          host.frames(Integer.parseInt(words[1]));
          break;
        case "quit":
          // Finishing the activity ends the loop at its next check.
          host.activity.finish();
          break;
        default:
          System.out.println("commands: tap X Y, back, text WORDS, wait N, quit");
      }
      logged = report(host, logged);
    }
    // Files are copied back only after teardown, so whatever the app writes while pausing,
    // stopping or being destroyed is kept.
    host.controller.pause().stop().destroy();
    copy(files, SAVED);
    System.out.println("app finished");
  }

  private static int report(Host host, int logged) throws Exception {
    // Prints "finishing" instead of a screen once the activity is finishing.
    System.out.println(host.activity.isFinishing() ? "finishing" : "screen " + host.screenId() + " " + host.screen().getClass().getSimpleName());
    // ShadowLog keeps every line logged under the "Ludo" tag, so only those after index logged are
    // new; the returned size becomes the next starting index.
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ludo");
    for (ShadowLog.LogItem item : logs.subList(logged, logs.size())) {
      System.out.println("log: " + item.msg);
    }
    return logs.size();
  }

  private static void copy(File from, File to) throws Exception {
    to.mkdirs();
    // listFiles returns null when the directory does not exist, as on the first run, and then
    // nothing is copied.
    File[] list = from.listFiles();
    for (File file : list == null ? new File[0] : list) {
      // Only the top level of the directory is copied, and existing files are overwritten.
      Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
