package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.message.DebugMessages;
import com.syvolor.jmanhunt.message.MessageService;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

/**
 * The plugin's logger: plain lines go to the server log, and debug lines go to the players who
 * turned debug output on through {@link DebugService}.
 */
public final class JManhuntLogger {

  /** Where rendered debug lines are delivered. */
  public interface DebugSink {
    void send(UUID viewer, Component line);
  }

  private final Logger logger;
  private final DebugService debug;
  private final MessageService messages;
  /**
   * Volatile, unlike the other fields, so a swap on the reload thread is seen by debug calls from
   * asynchronous tasks.
   */
  private volatile DebugMessages debugTexts;
  private final DebugSink sink;

  public JManhuntLogger(Logger logger, DebugService debug, MessageService messages,
                        DebugMessages debugTexts, DebugSink sink) {
    this.logger = logger;
    this.debug = debug;
    this.messages = messages;
    this.debugTexts = debugTexts;
    this.sink = sink;
  }

  public void info(String message) {
    logger.info(message);
  }

  public void warning(String message) {
    logger.warning(message);
  }

  public void severe(String message) {
    logger.severe(message);
  }

  public void severe(String message, Exception cause) {
    // Passing the cause keeps its stack trace in the server log.
    logger.log(Level.SEVERE, message, cause);
  }

  /**
   * Sends a debug line to every viewer whose level includes {@code level}. The template is picked
   * from the debug texts and rendered only when someone will receive it.
   *
   * @param level        the line's level
   * @param template     picks the line's template from the debug texts
   * @param placeholders the values for the template's {@code <name>} placeholders
   */
  public void debug(DebugLevel level, Function<DebugMessages, String> template,
                    Map<String, String> placeholders) {
    List<UUID> viewers = debug.recipients(level);
    // With no recipients the template is never picked or rendered, so an idle debug call costs
    // only the recipient scan.
    if (viewers.isEmpty()) {
      return;
    }
    // Rendered once, so every recipient gets the same component. debugTexts is read once here, so
    // a concurrent swap cannot mix two texts in one line.
    Component line = messages.componentRaw(template.apply(debugTexts), placeholders);
    for (UUID viewer : viewers) {
      sink.send(viewer, line);
    }
  }

  /** Swaps in the debug texts of freshly reloaded message files. */
  public void setDebugTexts(DebugMessages fresh) {
    this.debugTexts = fresh;
  }
}
