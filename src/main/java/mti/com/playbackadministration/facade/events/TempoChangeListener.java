/*
 * Callback tagged as an EventListener that receives each TempoChangeEvent through accept.
 */
package mti.com.playbackadministration.facade.events;

import java.util.EventListener;

public interface TempoChangeListener extends EventListener {
    void accept(TempoChangeEvent tempoChangeEvent);
}
