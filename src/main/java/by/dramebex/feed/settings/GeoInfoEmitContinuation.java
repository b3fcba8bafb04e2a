/*
 * Holds the suspended state of GeoDistanceCollector.emit between resumptions: a label, the resumed
 * result, twelve saved object slots and one saved int. When resumed, invokeSuspend stores the
 * result, sets the sign bit of label and calls emit again with this object, passing null as the
 * value.
 */
package by.dramebex.feed.settings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "by.dramebex.feed.settings.FeedSettingsFragment$setGeoInfo$$inlined$map$1$2",
        f = "FeedSettingsFragment.kt", l = {143, 142}, m = "emit")
public final class GeoInfoEmitContinuation extends ContinuationImpl {
    int label;
    Object result;
    Object savedValue1;
    Object savedValue2;
    Object savedValue3;
    Object savedValue4;
    Object savedValue5;
    Object savedValue6;
    Object savedValue7;
    Object savedValue8;
    Object savedValue9;
    Object savedValue10;
    Object savedValue11;
    Object savedValue12;
    int savedIndex;
    final GeoDistanceCollector outer;

    public GeoInfoEmitContinuation(GeoDistanceCollector outer, Continuation completion) {
        super(completion);
        this.outer = outer;
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public final Object invokeSuspend(@org.jetbrains.annotations.NotNull Object result) {
        this.result = result;
        // Setting the sign bit marks this as a resumption rather than a fresh call, which is how
        // Kotlin suspend functions tell the two apart.
        this.label |= Integer.MIN_VALUE;
        // Whatever emit returns, including a suspension marker, goes straight back to the code
        // that resumed this continuation.
        return outer.emit(null, this);
    }
};
