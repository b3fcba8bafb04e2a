/*
 * Sits in front of another FlowCollector and turns each nullable Boolean into a non-null one
 * before forwarding it to the wrapped collector.
 */
package by.dramebex.activity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlinx.coroutines.flow.FlowCollector;

public final class BooleanFlowCollector implements FlowCollector {
	final FlowCollector collector;

	public BooleanFlowCollector(FlowCollector collector, ActivityFlows.Mapping.BooleanFlow flow) {
		this.collector = collector;
	}

	@Override
	public Object emit(Object value, Continuation continuation) {
		FlowCollector collector = this.collector;
		// A value that is not a Boolean throws ClassCastException here.
		Boolean flag = (Boolean)value;
		// a missing value is passed on as false
		Object result = collector.emit(Boxing.boxBoolean(flag != null ? flag.booleanValue() : false), continuation);
		// COROUTINE_SUSPENDED is handed back so the caller suspends too; any other result means
		// emission finished, and Unit is returned.
		return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
	}
}
