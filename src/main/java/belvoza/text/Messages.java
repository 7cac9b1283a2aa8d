package belvoza.text;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Textos do programa (arquivo belvoza/messages.properties, UTF-8) e as preferências do usuário
 * (tamanho da janela), gravadas num arquivo na pasta do usuário.
 */
public class Messages {

  /** Recurso com os textos, no class path. */
  private static final String RESOURCE = "/belvoza/messages.properties";

  /** Arquivo de preferências do usuário: lido por load, escrito por save. */
  private static final File USER_FILE = new File(System.getProperty("user.home"), ".belvoza.properties");

  /** Textos (chave=texto). */
  private static final Properties texts = new Properties();

  /** Preferências do usuário; os textos servem de valores padrão. */
  private static Properties settings;

  static {
    // The texts are read once, when the class loads. The reader is UTF-8, so accented text needs
    // no escapes. A missing or unreadable resource is only logged, which leaves texts empty, and
    // then get() returns the keys themselves.
    try (InputStream in = Messages.class.getResourceAsStream(RESOURCE)) {
      if (in != null) {
        texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      } else {
        System.err.println("Erro: mensagens: recurso ausente " + RESOURCE);
      }
    } catch (Exception e) {
      System.err.println("Erro: mensagens: " + e);
    }
    // Defaults chain to texts: looking up a setting that is not set falls back to the message with
    // the same key.
    settings = new Properties(texts);
  }

  /** Texto da chave; a própria chave quando ela não existe. */
  public static String get(String key) {
    // A null key gives an empty string rather than the text "null".
    if (key == null) {
      return "";
    }
    String text = texts.getProperty(key);
    // An unknown key is returned as it is, so a mistyped key shows up on screen.
    return text == null ? key : text;
  }

  /** Texto da chave com o marcador trocado pelos valores, um por ocorrência (o último valor
   *  serve para as ocorrências que sobram). */
  public static String format(String key, String placeholder, String[] values) {
    String text = get(key);
    // With no placeholder or no values, the text is returned unchanged.
    if (placeholder == null || placeholder.length() == 0 || values == null || values.length == 0) {
      return text;
    }
    StringBuilder sb = new StringBuilder();
    int from = 0;
    int replaced = 0;
    int at;
    // Example: text "a % b % c", placeholder "%", values {"1","2"} gives "a 1 b 2 c 2". Values
    // beyond the number of occurrences are ignored.
    while ((at = text.indexOf(placeholder, from)) >= 0) {
      sb.append(text, from, at);
      String v = values[Math.min(replaced, values.length - 1)];
      // A null value is replaced by nothing.
      sb.append(v == null ? "" : v);
      replaced++;
      // The search continues in the original text, after the placeholder. A value that itself
      // contains the placeholder is therefore never replaced again.
      from = at + placeholder.length();
    }
    sb.append(text.substring(from));
    return sb.toString();
  }

  /** Texto da chave com o marcador trocado pelo valor. */
  public static String format(String key, String placeholder, String value) {
    return format(key, placeholder, new String[] { value });
  }

  /** O mesmo que format(key, placeholder, value). */
  public static String getReplacing(String key, String placeholder, String value) {
    return format(key, placeholder, value);
  }

  /** Preferências do usuário (com os textos como valores padrão); "save"=false impede save. */
  public static Properties getProperties() {
    // This is the live object, so changes made to it are written by the next save.
    return settings;
  }

  /** Grava o tamanho da janela no arquivo de preferências do usuário. */
  public static void save(Frame frame) {
    if (frame != null) {
      Dimension size = frame.getSize();
      // A size of zero, for a window not yet shown, keeps the previous values.
      if (size.width > 0 && size.height > 0) {
        settings.setProperty("largura", "" + size.width);
        settings.setProperty("altura", "" + size.height);
      }
    }
    // The file is written even when frame is null. Properties.store writes only the object's own
    // entries, never the text defaults. A write failure is only logged.
    try (Writer w = new OutputStreamWriter(new FileOutputStream(USER_FILE), StandardCharsets.UTF_8)) {
      settings.store(w, "belvoZa");
    } catch (Exception e) {
      System.err.println("Erro: mensagens: gravar " + USER_FILE + ": " + e);
    }
  }

  /**
   * Lê o arquivo de preferências do usuário e aplica o tamanho da janela (BelvoZa.windowWidth e
   * windowHeight). Devolve false quando o arquivo não existe ou não pôde ser lido.
   */
  public static boolean load(Frame frame) {
    if (!USER_FILE.isFile()) {
      return false;
    }
    // The file is read into a new object. A failed read therefore leaves settings as they were;
    // settings is replaced only after a successful read.
    Properties p = new Properties(texts);
    try (Reader r = new InputStreamReader(new FileInputStream(USER_FILE), StandardCharsets.UTF_8)) {
      p.load(r);
    } catch (Exception e) {
      System.err.println("Erro: mensagens: ler " + USER_FILE + ": " + e);
      return false;
    }
    settings = p;
    try {
      // A missing value becomes "0", which fails the check below. trim() allows spaces around the
      // number.
      int width = Integer.parseInt(p.getProperty("largura", "0").trim());
      int height = Integer.parseInt(p.getProperty("altura", "0").trim());
      // Both sides must be over 100 pixels, otherwise neither is applied. For example, 80x600 is
      // ignored entirely.
      if (width > 100 && height > 100) {
        belvoza.BelvoZa.windowWidth = width;
        belvoza.BelvoZa.windowHeight = height;
      }
    } catch (NumberFormatException e) {
      // A size that is not a number keeps the settings just read, and the method still returns
      // true.
      System.err.println("Erro: mensagens: tamanho inválido em " + USER_FILE);
    }
    return true;
  }

  /** Com true, descarta as preferências lidas e usa os valores padrão. */
  public static void useDefaults(boolean reset) {
    // false leaves the settings unchanged.
    if (reset) {
      settings = new Properties(texts);
    }
  }

  /** Argumentos da linha de comando: nenhum muda os textos. */
  public static void setArguments(String[] args) {
  }

  /** Parâmetros para o endereço do manual (depois de "?"). */
  public static String getQueryParameters() {
    return "lingua=pt_BR";
  }

  /** Registra uma mensagem de andamento na saída padrão. */
  public static void log(String message) {
    System.out.println("belvoZa: mensagens: " + message);
  }
}
