/*
 * Parses a score's JSON event list into two ordered timelines, one of beats and one of tempos, and
 * answers position queries against them. The constructor runs create once. Each BEAT or TEMPO
 * event closes the previous entry of its kind at its own tick and opens a new one, in the order
 * the events appear. getPosition and tickPosition convert between ticks and measure/beat labels,
 * and tempoOnTickPosition finds the tempo in force at a tick.
 */
package mti.com.playbackadministration.score;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import mti.com.playbackadministration.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A timeline of start and end beat positions for the performance.
 *
 */
public class MetronomeTimeline {

    private final List<BeatInfo> bars;
    private final List<MidiTempo> temporallyArrangedTempos;

    private final String BEAT_EVENT_TYPE = "BEAT";
    private final String TEMPO_EVENT_TYPE = "TEMPO";
    private final String EVENT_OBJECT_TICK_POSITION_KEY = "tickcount";
    private final String EVENT_TYPE_KEY = "type";
    private final String EVENT_VALUE_OBJECT_KEY = "value";
    private final String EVENT_VALUE_MEASURE_OBJECT_KEY = "meas";
    private final String EVENT_VALUE_BEAT_OBJECT_KEY = "beat";
    private final String EVENT_VALUE_TEMPO_BPM_OBJECT_KEY = "bpm";

    public MetronomeTimeline(JSONObject jsonSource) {
        bars = new ArrayList<>();
        temporallyArrangedTempos = new ArrayList<>();
        create(jsonSource);
    }

    /**
     * This and getTempos return the internal lists themselves, so changes made by a caller change
     * this timeline too.
     */
    public List<BeatInfo> getBeats(){
        return bars;
    }

    public List<MidiTempo> getTempos() {
        return temporallyArrangedTempos;
    }



    /**
     * Expects an object with score.events, where each event holds type, tickcount and a value
     * object. Any JSON error, such as a missing key, is logged and ends parsing, leaving the lists
     * with the entries built so far.
     */
    private void create(JSONObject jsonSource) {
        try {
            final JSONArray eventsArray = jsonSource
                    .getJSONObject("score").getJSONArray("events");
            if (eventsArray != null) {
                final int numberOfEventObjects = eventsArray.length();
                JSONObject currJsonObj = null;
                for (int i = 0; i < numberOfEventObjects; i++) {
                    // Null and non-object entries count as absent here, and such events are skipped.
                    currJsonObj = eventsArray.optJSONObject(i);

                    JSONObject valueObj = null;
                    if (isNotNull(currJsonObj)) {
                        valueObj = currJsonObj.getJSONObject(EVENT_VALUE_OBJECT_KEY);
                    }

                    if (isNull(currJsonObj) || isNull(valueObj)) {
                        continue;
                    }

                    // The type is trimmed and compared ignoring case, so ' beat ' counts as BEAT;
                    // events of any other type are skipped.
                    if (currJsonObj.getString(EVENT_TYPE_KEY).trim()
                            .equalsIgnoreCase(BEAT_EVENT_TYPE)) {
                        final long beatTickPosition = currJsonObj
                                .getLong(EVENT_OBJECT_TICK_POSITION_KEY);
                        final String measure = valueObj
                                .getString(EVENT_VALUE_MEASURE_OBJECT_KEY);
                        final int beat = valueObj.getInt(EVENT_VALUE_BEAT_OBJECT_KEY);
                        if (bars.isEmpty()) {
                            bars
                                    .add(new BeatInfo(measure, beat,
                                            new TickRange(beatTickPosition, 0)));
                        } else {
                            // The previous beat's range is closed at this beat's start tick.
                            // Example: beats at 0, 480 and 960 get ranges 0 to 480 and 480 to 960.
                            bars.get(bars.size()-1).tickRangeEnd(beatTickPosition);
                            long tickEndValue = 0;
                            // A beat gets the open end Long.MAX_VALUE only when its event is the
                            // last entry of the array. If a non-beat event follows it, or it is
                            // the first beat, its end stays 0.
                            if (i == numberOfEventObjects - 1) {
                                tickEndValue = Long.MAX_VALUE;
                            }

                            bars
                                    .add(new BeatInfo(measure, beat,
                                            new TickRange(beatTickPosition, tickEndValue)));
                        }
                    } else if (currJsonObj.getString(EVENT_TYPE_KEY).trim()
                            .equalsIgnoreCase(TEMPO_EVENT_TYPE)){
                        final long tempoTickPosition = currJsonObj.getLong(EVENT_OBJECT_TICK_POSITION_KEY);
                        final double bpmTempo = Double.parseDouble(valueObj.getString(EVENT_VALUE_TEMPO_BPM_OBJECT_KEY));
                        if (temporallyArrangedTempos.isEmpty()) {
                            temporallyArrangedTempos
                                    .add(new MidiTempo(new TickRange(tempoTickPosition, 0), bpmTempo));
                        } else {
                            // MidiTempo ignores an end that is not after its start, so a tempo
                            // event at the same tick as the previous one leaves that earlier
                            // range's end at 0.
                            temporallyArrangedTempos.get(temporallyArrangedTempos.size() - 1)
                                    .setTickRangeEnd(tempoTickPosition);
                            temporallyArrangedTempos
                                    .add(new MidiTempo(new TickRange(tempoTickPosition, 0), bpmTempo));
                        }
                    }
                }

                // Unlike beats, the last tempo gets the open end whatever event came last.
                if (!temporallyArrangedTempos.isEmpty()) {
                    temporallyArrangedTempos
                            .get(temporallyArrangedTempos.size() - 1)
                            .setTickRangeEnd(Long.MAX_VALUE);
                }
            } else {
                DebugLog.d("MetronomeTimeline", "********** No performance events mate!!!!!");
            }

            DebugLog.d("MetronomeTimeline", "********** All done yepee!!");
        } catch (JSONException e) {
            DebugLog.e("MetronomeTimeline", e);
        }
    }

    /**
     * Scans the beats in order and returns the measure and beat of the first whose range holds the
     * tick. Returns null when there are no beats or none matches. Example: with beats at 0, 480
     * and 960, tick 500 gives the second beat.
     */
    public Pair<String, Integer> getPosition(long ticks) {
        if (barsHasNoValues()) {
            return null;
        }

        final int barsSize = bars.size();
        for (int i = 0; i < barsSize; i++) {
            final BeatInfo info = bars.get(i);
            if (info.inRange(ticks)) {
                return new Pair<>(info.getMeasure(), info.getBeat());
            }
        }

        return null;
    }

    /**
     * Matches the measure by trimmed, case-insensitive text. Beat 0 matches any beat, so it
     * returns the first listed beat of that measure. Returns -1 when nothing matches.
     */
    public long tickPosition(String measure, int beat) {
        if (barsHasNoValues()) {
            return -1;
        }

        final int barsSize = bars.size();
        for (int i = 0; i < barsSize; i++) {
            final BeatInfo info = bars.get(i);

            if (measure.trim().equalsIgnoreCase(info.getMeasure().trim())
                    && (beat == 0 || beat == info.getBeat())) {
                return info.startOfBeat();
            }
        }

        return -1;
    }

    public long startTickOflastBeat () {
        if (bars != null && !bars.isEmpty()) {
                return bars.get(bars.size() - 1).startOfBeat();
        }
        return -1;
    }

    /**
     * Returns 0 when there are no tempos, and tick 0 gets the first tempo even if it starts later.
     * Otherwise the first tempo whose range holds the tick wins, and a tick no range holds gets
     * the last tempo. Example: tempos 120 from 0 and 90 from 1920 give 90 at tick 2000.
     */
    public double tempoOnTickPosition(long tick) {
        if (temporallyArrangedTempos.isEmpty()) {
            return 0;
        }

        if (tick == 0) {
            return temporallyArrangedTempos.get(0).getValue();
        }

        final int temposSize = temporallyArrangedTempos.size();
        for (int i = 0; i < temposSize; i++) {
            final MidiTempo currTempo = temporallyArrangedTempos.get(i);
            if (currTempo.appliesToTick(tick)) {
                return currTempo.getValue();
            }
        }

        return temporallyArrangedTempos.get(temposSize-1).getValue();
    }

    private boolean isNotNull(Object object) {
        // JSONObject.NULL, the JSON null marker, counts as null too.
        return object != null && object != JSONObject.NULL;
    }

    private boolean barsHasNoValues() {
        return bars == null || bars.isEmpty();
    }

    private boolean isNull(Object object) {
        return object == null;
    }
}
