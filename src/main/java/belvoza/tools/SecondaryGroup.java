package belvoza.tools;

/**
 * Grupo dos botões secundários de um botão primário; mostrado quando o primário é escolhido.
 */
public class SecondaryGroup extends ButtonGroup {
}
