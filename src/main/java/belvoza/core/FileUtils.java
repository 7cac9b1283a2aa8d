package belvoza.core;

import belvoza.text.Messages;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Nomes de arquivos, gravação de texto e abertura do navegador.
 */
public class FileUtils {
  /** Texto mostrado quando nenhum navegador pôde ser aberto (see openBrowser). */
  public static String browserError = Messages.get("msgErroNavegador");

  /** Command that opens an address; the system property "belvoza.browser" may name another one. */
  private static final String DEFAULT_OPENER = "xdg-open";

  /** Separador de pastas do sistema. */
  public static String separator() {
    return File.separator;
  }

  /** The file name part of a path: "a/b/tri.geo" gives "tri.geo". Null gives "". */
  public static String baseName(String path) {
    if (path == null) return "";
    // Both kinds of slash count on every system, so "C:\a\tri.geo" and "a/tri.geo" both give
    // "tri.geo". A trailing slash gives "".
    int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    // On a system with yet another separator, that one counts as well.
    if (!File.separator.equals("/") && !File.separator.equals("\\"))
      slash = Math.max(slash, path.lastIndexOf(File.separator));
    return path.substring(slash + 1);
  }

  /**
   * Splits a file name at its last dot: "fig.html" gives {"fig", "html"}, "fig" gives {"fig", ""}.
   * Dots in folder names do not count.
   */
  public static String[] splitExtension(String fileName) {
    if (fileName == null) return new String[] {"", ""};
    int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    int dot = fileName.lastIndexOf('.');
    // This covers no dot at all (-1 against -1) and a dot only in a folder: "a.b/fig" gives
    // {"a.b/fig", ""}. ".geo" gives {"", "geo"}.
    if (dot <= slash) return new String[] {fileName, ""};
    return new String[] {fileName.substring(0, dot), fileName.substring(dot + 1)};
  }

  /**
   * Splits a path into {file name, folder}: "/a/b/tri.geo" gives {"tri.geo", "/a/b"}; a bare name
   * gives an empty folder.
   */
  public static String[] splitPath(String path) {
    if (path == null) return new String[] {"", ""};
    String name = baseName(path);
    // At this point the folder still ends with its separator, as in "/a/b/" for "/a/b/tri.geo".
    String folder = path.substring(0, path.length() - name.length());
    // The separator before the name is dropped, except for the root folder itself.
    if (folder.length() > 1 && (folder.endsWith("/") || folder.endsWith("\\")))
      folder = folder.substring(0, folder.length() - 1);
    return new String[] {name, folder};
  }

  /**
   * The trailing file name of an address: "http://x/a/page.html" gives "page.html". It is always
   * a suffix of the argument, so callers may cut it off to get the folder address.
   */
  public static String getFileName(String urlOrPath) {
    if (urlOrPath == null) return "";
    // Without any slash, the whole argument is returned.
    int slash = Math.max(urlOrPath.lastIndexOf('/'), urlOrPath.lastIndexOf('\\'));
    return urlOrPath.substring(slash + 1);
  }

  /**
   * Tells whether a command-line argument names a construction to open: not an option ("-x") nor
   * a setting ("key=value"), and either ending with .geo or .scr, or an existing file, or an
   * existing file once ".geo" is added.
   */
  public static boolean isFileArgument(String arg) {
    if (arg == null || arg.length() == 0) return false;
    // Options and settings are rejected before the extension test, so "-o.geo" and "x=a.geo" are
    // not files.
    if (arg.startsWith("-") || arg.indexOf('=') >= 0) return false;
    String lower = arg.toLowerCase();
    if (lower.endsWith(".geo") || lower.endsWith(".scr")) return true;
    // Only names without a .geo or .scr ending reach these file system checks.
    return new File(arg).isFile() || new File(arg + ".geo").isFile();
  }

  /** Joins the non-empty texts, one per line: ("a", "", "b") gives "a\nb". */
  public static String joinMessages(String first, String second, String third) {
    StringBuilder sb = new StringBuilder();
    String[] parts = {first, second, third};
    for (int i = 0; i < parts.length; i++) {
      // Null and empty texts are skipped without leaving a blank line.
      if (parts[i] == null || parts[i].length() == 0) continue;
      if (sb.length() > 0) sb.append('\n');
      sb.append(parts[i]);
    }
    return sb.toString();
  }

  /**
   * Writes a text file in UTF-8, replacing it when it exists.
   * @param headerTag names the kind of file in the log and in the error (e.g. "BelvoZa - algoritmo").
   * @throws IOException when the file cannot be written.
   */
  public static void writeFile(String fileName, String content, String headerTag) throws IOException {
    if (fileName == null || fileName.length() == 0)
      throw new IOException(headerTag + ": " + Messages.get("msgErroArqGraveImp"));
    Writer out = null;
    try {
      out = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8);
      out.write(content == null ? "" : content);
    } catch (IOException e) {
      throw new IOException(headerTag + ": " + Messages.get("msgErroArqGraveImp") + " " + fileName + ": "
          + e.getMessage(), e);
    } finally {
      // A failure in close is thrown as it is, without the header tag.
      if (out != null) out.close();
    }
    // Logged only after the file was written and closed without error.
    System.out.println("[" + headerTag + "] " + Messages.get("msgArqGrave") + " " + fileName);
  }

  /**
   * Opens an address in the system browser. The command named by the system property
   * "belvoza.browser" is tried first, then java.awt.Desktop, then xdg-open.
   * @param owner window asking (only used to keep the call in the event thread's frame).
   * @return false when no opener worked (browserError then holds the text to show).
   */
  public static boolean openBrowser(String url, Frame owner) {
    browserError = Messages.get("msgErroNavegador");
    if (url == null || url.length() == 0) return false;
    String opener = System.getProperty("belvoza.browser");
    // A configured opener is the only one tried. Its result is returned without falling back to
    // Desktop or xdg-open.
    if (opener != null && opener.trim().length() > 0) {
      return runOpener(opener.trim(), url);
    }
    try {
      // Checking support first avoids the exception browse throws where browsing is unsupported. A
      // malformed address or a failed browse falls through to xdg-open.
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
        return true;
      }
    } catch (Exception e) {
      System.err.println("Erro: Desktop.browse(" + url + "): " + e);
    }
    return runOpener(DEFAULT_OPENER, url);
  }

  /** Starts "command url"; false when it cannot start or ends at once with an error code. */
  private static boolean runOpener(String command, String url) {
    try {
      // The command and the address go as separate arguments with no shell in between, so spaces
      // in the address need no quoting.
      Process p = new ProcessBuilder(command, url).redirectErrorStream(true).start();
      // An opener that is still running after a few seconds is taken as working (the browser runs).
      if (p.waitFor(5, TimeUnit.SECONDS)) {
        return p.exitValue() == 0;
      }
      return true;
    } catch (IOException e) {
      System.err.println("Erro: " + command + " " + url + ": " + e);
      return false;
    } catch (InterruptedException e) {
      // Restores the interrupt flag for the caller.
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
