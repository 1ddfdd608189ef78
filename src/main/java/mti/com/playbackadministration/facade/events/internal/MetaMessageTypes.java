package mti.com.playbackadministration.facade.events.internal;

/**
 * Meta type numbers and timing used when placing control events and when they arrive.
 */
public class MetaMessageTypes {
    /**
     * Meta message type of the events placed at points where playback control is applied,
     * such as beat starts, tempo changes and the bounds of repeats and cuts.
     */
    public static final int PLAYBACK_CONTROL_MESSAGE = 98;

    /**
     * Number of ticks before the end of a jump at which the pre jump mute event is placed.
     */
    public static final int PRE_JUMP_MUTE_TICK_TIMING = 48;

    /**
     * Meta message type of the event placed shortly before a jump.
     */
    public static final int PRE_JUMP_MUTE_MESSAGE = 99;
}
