package com.belviren.client.userlogging.events;

import com.belviren.client.userlogging.EventLoggingEngine;
import com.belviren.client.util.XmlUtils;

/**
 * Records the suggestion a user picked. The static logSuggestionPicked fills a new event through
 * its setters and passes it to the logging engine. Only the payload body is overridden, so the
 * inherited ReqEvent and Payload envelope surrounds a suggestion element.
 */
public class SuggestionPickedEvent extends Event {
  public enum PickMethod {
    None, Tap, Search
  }

  private String textTyped;
  private String textCompletion;
  /**
   * -1 means no rank and suppresses the rank attribute. Any other value, even a negative one, is
   * written out.
   */
  private int rank = -1;
  /**
   * None suppresses the pick-method attribute.
   */
  private PickMethod pickMethod = PickMethod.None;
  private String actionBlob;

  public static void logSuggestionPicked(
      String textTyped,
      String textCompletion,
      int rank,
      PickMethod pickMethod,
      String actionBlob) {
    SuggestionPickedEvent event = new SuggestionPickedEvent();
    event.setText(textTyped, textCompletion);
    event.setActionBlob(actionBlob);
    event.setPickMethod(pickMethod);
    event.setRank(rank);
    EventLoggingEngine.getInstance().logEvent(event);
  }

  public SuggestionPickedEvent() {
    super("user-activity", "suggestion-picked");
  }

  public void setText(String textTyped, String textCompletion) {
    this.textTyped = textTyped;
    this.textCompletion = textCompletion;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public void setPickMethod(PickMethod pickMethod) {
    this.pickMethod = pickMethod;
  }

  public void setActionBlob(String actionBlob) {
    this.actionBlob = actionBlob;
  }

  @Override
  public void generatePayloadXML(StringBuffer sb) {
    sb.append("<suggestion");
    sb.append(" typed=\"");
    // The typed text, the completion text and the action blob are XML-encoded before writing.
    XmlUtils.xmlEncode(textTyped, sb);
    sb.append("\"");
    sb.append(" completion=\"");
    XmlUtils.xmlEncode(textCompletion, sb);
    sb.append("\"");
    if (rank != -1) {
      sb.append(" rank=\"");
      sb.append(rank);
      sb.append("\"");
    }
    if (pickMethod != PickMethod.None) {
      sb.append(" pick-method=\"");
      // name() writes the constant as declared, for example "Tap".
      sb.append(pickMethod.name());
      sb.append("\"");
    }
    sb.append(">");
    // A null blob leaves the element body empty. For example, typed "ab", completion "abc", rank
    // 2, Tap and a null blob give <suggestion typed="ab" completion="abc" rank="2"
    // pick-method="Tap"></suggestion>.
    if (actionBlob != null) {
      XmlUtils.xmlEncode(actionBlob, sb);
    }
    sb.append("</suggestion>");
  }
}
