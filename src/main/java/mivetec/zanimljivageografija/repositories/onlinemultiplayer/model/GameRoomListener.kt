/*
 * Callbacks for room events: players joining or leaving, initial setup, submitted answers, round
 * confirmations, status changes and the room closing.
 */
package mivetec.zanimljivageografija.repositories.onlinemultiplayer.model

interface GameRoomListener {
    fun onPlayerEnteredRoom(player: Player)
    fun onPlayerLeftRoom(player: Player)
    fun onInitialGameSetup(configuration: GameConfiguration)
    fun onAllAnswersSubmitted(answers: Map<String, List<String>>)
    fun onFirstConfirmed(player: Player)
    fun onRoomStatusChanged(status: GameStatus)
    fun onRoomClose()
}
