package by.dramebex.update

import by.dramebex.models.AppConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Forwards the values of the source flow through a NewVersionCollector.
class VersionFlow(private val source: Flow<AppConfig?>) : Flow<Int> {
    /**
     * Each collect call collects source again through a new NewVersionCollector.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(NewVersionCollector(collector, this))
    }
}
