package com.belviren.client.car.asr;

import com.belviren.client.vlservice.response.Action;

import java.util.Stack;

/**
 * Utility class to manage a stack or chain of RecoResponders.
 *
 * In general there is a single "active" RecoResponder: the one that most
 * recently registered itself. An action is offered to the most recently
 * registered responder first, then passed down the chain to the earlier ones
 * until one of them handles it.
 */
public class RecoResponderChain {
    private final Stack<RecoResponder> responderChain = new Stack<RecoResponder>();

    public boolean handleLPAction(String lpAction) {
        return handleAction(lpAction, true);
    }

    public boolean handleUpdateAction(Action actionObj) {
        return handleAction(actionObj, false);
    }

    /**
     * Walks from newest to oldest, and the first true wins. An empty chain returns false. LP
     * actions must be Strings and updates must be Actions, or the cast fails.
     */
    protected boolean handleAction(Object actionObject, boolean isLPAction) {
        int foundIndex = responderChain.size() - 1;
        for (int check = foundIndex; check >= 0; check--) {
            RecoResponder nextResponder = responderChain.elementAt(check);
            if (isLPAction && (nextResponder.handleLPAction((String)actionObject))) {
                return true;
            } else if (!isLPAction && (nextResponder.handleUpdatePage((Action)actionObject))) {
                return true;
            }
        }
        return false;
    }

    public void pushResponderOnToChain(RecoResponder responder) {
        responderChain.push(responder);
    }

    public void removeResponderFromChain(RecoResponder responder) {
        // Removes only the first match by equals, and does nothing if it is absent. A responder
        // pushed twice stays once.
        responderChain.remove(responder);
    }

    public void removeAllResponders() {
        responderChain.removeAllElements();
    }

    /**
     * Get the current "active" (i.e. most recently registered) RecoResponder.
     */
    public RecoResponder getTopResponder() {
        // peek() throws EmptyStackException when no responder is registered.
        return responderChain.peek();
    }
}
