package javax.microedition.media.control;

/**
 * Mimic the Control JavaME interface
 */
public interface Control { }
