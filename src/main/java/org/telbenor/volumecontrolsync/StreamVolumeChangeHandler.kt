/*
 * Forwards a slider's progress value to the view model, tagged with this stream's type.
 */
package org.telbenor.volumecontrolsync

internal class StreamVolumeChangeHandler(
    private val viewModel: VolumeSyncViewModel,
    private val stream: StreamState
) : (Float) -> Unit {
    override operator fun invoke(progress: Float) {
        viewModel.onIndividualVolumeChanged(stream.type, progress)
    }
}
