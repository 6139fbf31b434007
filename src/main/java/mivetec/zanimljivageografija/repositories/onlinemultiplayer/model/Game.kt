/*
 * Snapshot of one multiplayer game room as mapped to and from Firestore; status holds a GameStatus
 * value string.
 */
package mivetec.zanimljivageografija.repositories.onlinemultiplayer.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

data class Game(
        val version: Int = 0,
        val maxPlayerNum : Int = 0,
        val status: String = "",
        val players: List<Player> = emptyList(),
        val configuration: GameConfiguration? = null,
        val answers: Map<String, List<String>>? = null,
        val newRoundConfirmations: Map<String, Boolean>? = null,
        @ServerTimestamp val lastUpdate: Date? = null
)
