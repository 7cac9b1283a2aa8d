package belvoza.event;

/**
 * Ouvinte de mudancas de estado (janela de script, janela principal).
 * No member is called on it yet; the windows only keep the reference.
 */
public interface ChangeListener {
}
