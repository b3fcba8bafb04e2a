/*
 * Acts as the collector for an app config flow and forwards each usable version number to the
 * downstream collector, so downstream only ever receives positive versions.
 */
package by.dramebex.update;

import by.dramebex.models.AppConfig;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Passes on the new version of the app config when it is greater than zero.
 */
public final class NewVersionCollector implements FlowCollector<AppConfig> {
    final FlowCollector<Integer> downstream;

    public NewVersionCollector(FlowCollector<Integer> downstream, VersionFlow flow) {
        this.downstream = downstream;
    }

    @Override
    public Object emit(AppConfig value, Continuation<? super Unit> continuation) {
        FlowCollector<Integer> downstream = this.downstream;
        Integer version = null;
        if (value != null) {
            int newVersion = value.getNewVersion();
            if (newVersion > 0) {
                version = newVersion;
            }
        }
        // A null config, or a version of zero or below, ends here with Unit and emits nothing.
        if (version != null) {
            Object result = downstream.emit(version, continuation);
            // If the downstream emit suspends, the marker has to be returned so the coroutine
            // resumes this call later. Otherwise the emit has finished and Unit follows.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }
}
