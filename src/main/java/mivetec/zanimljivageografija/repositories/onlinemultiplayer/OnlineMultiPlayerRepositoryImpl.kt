/*
 * Matchmaking and round flow for an online multiplayer game over Firebase Auth (Google sign-in)
 * and a Firestore "games" collection. findGameRoom queries for open rooms of the same version and
 * size, joins one in a transaction or creates a new one, and then listenForGameChanges keeps a
 * snapshot listener on that room document. Every state change (configuration, answers,
 * confirmations, player activity, leaving) is written through a Firestore transaction that rereads
 * the room, so concurrent clients do not overwrite each other. The snapshot listener compares each
 * new document with the cached state and fans events out to the registered GameRoomListeners.
 * Local room state lives in mutable fields that onLeftRoom resets.
 */
package mivetec.zanimljivageografija.repositories.onlinemultiplayer

import android.content.Context
import android.content.Intent
import android.util.Log
import com.firebase.ui.auth.AuthUI
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue.serverTimestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.FirebaseFirestoreException.Code
import com.google.firebase.firestore.ListenerRegistration
import mivetec.zanimljivageografija.R
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Game
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameConfiguration
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameRoomListener
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameStatus
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Player
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.toGameStatus
import java.util.Date
import java.util.concurrent.TimeUnit

class OnlineMultiPlayerRepositoryImpl : OnlineMultiPlayerRepository {
    private val auth = FirebaseAuth.getInstance()
    private val authUI = AuthUI.getInstance()
    /**
     * Registration of the snapshot listener on the current room; leaveRoom removes it before
     * writing its own departure.
     */
    private var gameDocumentListener: ListenerRegistration? = null
    /**
     * Observers notified by changeGameStatus and by the snapshot callback, in insertion order.
     */
    private val listeners: MutableList<GameRoomListener> = mutableListOf()

    /**
     * Last known room status; it starts as GAME_OVER so a listener added before any search is told
     * there is no game.
     */
    private var gameStatus: GameStatus = GameStatus.GAME_OVER
    /**
     * Set only after a room is created or joined successfully; every round method treats null as
     * "not in a room" and calls onLeftRoom.
     */
    private var gameReference: DocumentReference? = null
    /**
     * Captured in findGameRoom and kept across rooms; onLeftRoom does not clear it.
     */
    private var player: Player? = null
    /**
     * Full player list from the latest snapshot, inactive players included, used to find who
     * joined or left between snapshots.
     */
    private var players: List<Player> = listOf()
    /**
     * First non-null configuration seen for the current room; it gates onInitialGameSetup to one
     * delivery per room and enables the room-close check.
     */
    private var gameConfiguration: GameConfiguration? = null
    /**
     * Consecutive failed sendAnswers transactions; reset to 0 on success or once the limit is
     * reached.
     */
    private var sendAnswersAttempts = 0

    /**
     * Built once per repository, offering Google as the only sign-in provider.
     */
    private val signInIntent = authUI.createSignInIntentBuilder()
        .setAvailableProviders(listOf(AuthUI.IdpConfig.GoogleBuilder().build()))
        .setLogo(R.drawable.logo_512x512)
        .build()
    private val db = FirebaseFirestore.getInstance()

    override fun isSignedIn(): Boolean = auth.currentUser != null

    override fun getSignInIntent(): Intent = signInIntent

    override fun signOut(context: Context, callback: (Boolean) -> Unit) {
        authUI.signOut(context)
            .addOnSuccessListener {
                callback(true)
            }
            .addOnFailureListener {
                callback(false)
            }
    }

    override fun addGameRoomLister(listener: GameRoomListener) {
        listeners.add(listener)
        // Replays the current status so a listener registered late still starts from the right
        // state.
        listener.onRoomStatusChanged(gameStatus)
    }

    override fun removeGameRoomLister(listener: GameRoomListener) {
        listeners.remove(listener)
    }

    override fun findGameRoom(maxPlayerNum: Int) {
        // Null when nobody is signed in, in which case createNewGameRoom ends in
        // FAIL_TO_FIND_ROOM.
        player = auth.currentUser?.toPlayer()

        changeGameStatus(GameStatus.FINDING_ROOM)
        // Cleanup is started but not awaited, so it runs concurrently with the room query below.
        deleteOldGameRooms()

        db.collection(GAMES_COLLECTION_KEY)
            .whereEqualTo(GAME_VERSION_FIELD_KEY, VERSION)
            .whereEqualTo(GAME_STATUS_FIELD_KEY, GameStatus.WAITING_FOR_PLAYERS_TO_JOIN)
            .whereEqualTo(GAME_MAX_PLAYER_NUM_FIELD_KEY, maxPlayerNum)
            .get()
            .addOnSuccessListener { onFindRooms(maxPlayerNum, it.documents) }
            .addOnFailureListener {
                Log.e(TAG, "Failed to find game room: $it")
                changeGameStatus(GameStatus.FAIL_TO_FIND_ROOM)
            }
    }

    /**
     * Includes inactive players; if player is null no id matches it, so every player is returned.
     */
    override fun getOpponents(): List<Player> = players.filter { it.id != player?.id }

    override fun startGame(configuration: GameConfiguration) {
        // When the configuration is already known, it is replayed to the listeners and nothing is
        // written.
        gameConfiguration?.let {
            for (listener in listeners) {
                listener.onInitialGameSetup(it)
            }
            return
        }

        val game = gameReference
        if (game == null) {
            Log.e(TAG, "Failed to start game")
            return
        }

        // The configuration is set only if the stored room has none, so when several players call
        // startGame at once only the first transaction's configuration is kept; the others receive
        // it through the snapshot listener.
        db.runTransaction {
            val localGameState = it[game].toObject(Game::class.java)
                ?: throw FirebaseFirestoreException("Failed to get the game room", Code.ABORTED)

            if (localGameState.configuration == null) {
                it.update(game, GAME_CONFIGURATION_FIELD_KEY, configuration)
                it.update(game, GAME_STATUS_FIELD_KEY, GameStatus.GAME_IN_PROGRESS)
                it.update(game, GAME_LAST_UPDATE_FILED_KEY, serverTimestamp())
            }
        }
            .addOnSuccessListener { Log.i(TAG, "Successfully started a game") }
            .addOnFailureListener { Log.e(TAG, "Failed to start game") }
    }

    override fun sendAnswers(answers: List<String>) {
        val ref = gameReference
        val p = player

        if (ref == null || p == null) {
            onLeftRoom()
            return
        }

        db.runTransaction {
            // Read the game room
            val game = it[ref].toObject(Game::class.java)
                ?: throw FirebaseFirestoreException("Failed to get the game room", Code.ABORTED)

            // Update the game round answers
            val ans = game.answers?.toMutableMap() ?: mutableMapOf()
            // Overwrites only this player's entry and keeps the other players' answers.
            ans[p.id] = answers

            // Update game status
            val activePlayers = game.players.filter { it.active }
            // Only active players count. Example: three active players, two already in ans plus
            // this one gives 3 >= 3, so the room moves to waiting for confirmations in the same
            // transaction as the answers.
            val answeredPlayers = activePlayers.count { player -> ans.keys.any { it == player.id } }
            if (answeredPlayers >= activePlayers.size) {
                it.update(ref, GAME_STATUS_FIELD_KEY, GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION)
            }

            it.update(ref, GAME_ANSWERS_FIELD_KEY, ans)
            it.update(ref, GAME_LAST_UPDATE_FILED_KEY, serverTimestamp())
        }
            .addOnSuccessListener { Log.i(TAG, "Successfully send answers"); sendAnswersAttempts = 0 }
            .addOnFailureListener {
                // With a limit of 3, failures raise the counter to 1 and 2 and retry each time,
                // and the third failure resets it to 0, so at most three transactions run per
                // call.
                Log.e(TAG, "Failed to send answers: $it")
                // A few retries, so a room that is gone or a lost network does not loop forever
                if (++sendAnswersAttempts < MAX_SEND_ANSWERS_ATTEMPTS) sendAnswers(answers) else sendAnswersAttempts = 0
            }
    }

    override fun confirmNewRound() {
        val ref = gameReference
        val p = player

        if (ref == null || p == null) {
            onLeftRoom()
            return
        }

        db.runTransaction {
            // Read the game room
            val game = it[ref].toObject(Game::class.java)
                ?: throw FirebaseFirestoreException("Failed to confirm new round", Code.ABORTED)

            // Confirmations that arrive in any other status are dropped without a write.
            if (game.status == GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION.value) {
                // Update new round confirmations
                val newRoundConfirmations = game.newRoundConfirmations?.toMutableMap() ?: mutableMapOf()
                newRoundConfirmations[p.id] = true

                it.update(ref, GAME_NEW_ROUND_CONFIRMATIONS_FIELD_KEY, newRoundConfirmations)
                it.update(ref, GAME_LAST_UPDATE_FILED_KEY, serverTimestamp())
            }
        }.addOnSuccessListener { Log.i(TAG, "Successfully confirmed new round") }
            .addOnFailureListener { Log.e(TAG, "Failed to confirm new round") }
    }

    /**
     * Every client calls this from its snapshot listener once all confirmations are in; the status
     * check makes the first transaction win, and later ones see GAME_IN_PROGRESS and write
     * nothing.
     */
    override fun startNewRound() {
        val ref = gameReference
        val p = player

        if (ref == null || p == null) {
            onLeftRoom()
            return
        }

        db.runTransaction {
            // Read the game room
            val game = it[ref].toObject(Game::class.java)
                ?: throw FirebaseFirestoreException("Failed to confirm new round", Code.ABORTED)

            if (game.status == GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION.value) {
                // Start new round
                it.update(ref, GAME_STATUS_FIELD_KEY, GameStatus.GAME_IN_PROGRESS)
                // Nulling answers and confirmations resets the round; the snapshot listener tests
                // these fields for null to decide which phase it is in.
                it.update(ref, GAME_ANSWERS_FIELD_KEY, null)
                it.update(ref, GAME_NEW_ROUND_CONFIRMATIONS_FIELD_KEY, null)
                it.update(ref, GAME_LAST_UPDATE_FILED_KEY, serverTimestamp())
            }
        }.addOnSuccessListener { Log.i(TAG, "Successfully started new round") }
            .addOnFailureListener { Log.e(TAG, "Failed to start new round: $it") }
    }

    /**
     * The caller passes the status it observed; the transaction acts only if the stored status
     * still equals it, so a stale call leaves the room unchanged.
     */
    override fun removeIdlePlayers(status: GameStatus) {
        val ref = gameReference
        val p = player

        if (ref == null || p == null) {
            onLeftRoom()
            return
        }

        db.runTransaction {
            // Read the game room
            val game = it[ref].toObject(Game::class.java)
                ?: throw FirebaseFirestoreException("Failed to get the game room", Code.ABORTED)

            if (game.status == status.value) {
                // Update new players
                var newPlayers = game.players
                if (game.status == GameStatus.GAME_IN_PROGRESS.value) {
                    val ans = game.answers?.toMutableMap() ?: mutableMapOf()
                    // Activity is set from the answers map. Example: players A, B, C with answers
                    // from A and B gives A and B active and C inactive.
                    newPlayers = newPlayers.map {
                        val contains = ans.keys.any { a -> a == it.id }
                        it.copy(active = contains)
                    }
                }

                // The room moves to waiting for confirmations whichever status matched; outside
                // GAME_IN_PROGRESS the player list is written back unchanged.
                it.update(ref, GAME_STATUS_FIELD_KEY, GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION)
                it.update(ref, GAME_PLAYERS_FIELD_KEY, newPlayers)
                it.update(ref, GAME_LAST_UPDATE_FILED_KEY, serverTimestamp())
            }
        }.addOnSuccessListener { Log.i(TAG, "Successfully removed idle players") }
            .addOnFailureListener { Log.e(TAG, "Failed to remove idle players") }
    }

    override fun leaveRoom() {
        val ref = gameReference
        val p = player

        if (ref == null || p == null) {
            onLeftRoom()
            return
        }

        // Removed first, so this client gets no callbacks for its own departure write.
        gameDocumentListener?.remove()
        db.runTransaction {
            // Read the game room
            val game = it[ref].toObject(Game::class.java)
                ?: throw FirebaseFirestoreException("Failed to get the game room", Code.ABORTED)

            // Update players
            val players = game.players.toMutableList()
            val exist = players.any { player -> player.id == p.id }
            if (exist) {
                players.removeAll { player -> player.id == p.id }

                // In a room still gathering players the leaver is removed entirely; once play has
                // begun it is put back as inactive and stays in the list.
                if (game.status != GameStatus.WAITING_FOR_PLAYERS_TO_JOIN.value) {
                    players.add(p.copy(active = false))
                }

                // The last active player to leave deletes the room document instead of updating
                // it.
                if (players.count { player -> player.active } == 0) {
                    it.delete(ref)
                } else {
                    it.update(ref, GAME_PLAYERS_FIELD_KEY, players)
                    it.update(ref, GAME_LAST_UPDATE_FILED_KEY, serverTimestamp())
                }
            }
        }
            .addOnSuccessListener { onLeftRoom() }
            .addOnFailureListener {
                Log.e(TAG, "Failed to update left room: $it")
                onLeftRoom()
            }
    }

    /**
     * Stores the status before notifying, so listeners added during notification get the new
     * value.
     */
    private fun changeGameStatus(status: GameStatus) {
        gameStatus = status
        for (listener in listeners) {
            listener.onRoomStatusChanged(status)
        }
    }

    private fun onFindRooms(maxPlayerNum: Int, rooms: List<DocumentSnapshot>) {
        Log.i(TAG, "Successfully found ${rooms.size} game rooms")

        if (rooms.isEmpty()) {
            createNewGameRoom(maxPlayerNum)
        } else {
            // Shuffling spreads clients over the open rooms instead of having them all compete for
            // the first one.
            joinRoom(maxPlayerNum, rooms.shuffled())
        }
    }

    private fun createNewGameRoom(maxPlayerNum: Int) {
        val p = player

        if (p == null) {
            changeGameStatus(GameStatus.FAIL_TO_FIND_ROOM)
            return
        }

        // A new room holds only its creator and has no configuration until startGame writes one.
        val newGame = Game(VERSION, maxPlayerNum, GameStatus.WAITING_FOR_PLAYERS_TO_JOIN.value, listOf(p))

        db.collection(GAMES_COLLECTION_KEY).add(newGame)
            .addOnSuccessListener {
                Log.i(TAG, "Successfully created a new game room")
                gameReference = it
                listenForGameChanges()
            }
            .addOnFailureListener {
                Log.e(TAG, "Failed to create new game room: $it")
                changeGameStatus(GameStatus.FAIL_TO_FIND_ROOM)
            }
    }

    /**
     * Tries the rooms in order, dropping one per failed attempt, and creates a room once the list
     * is empty. Example: two candidate rooms that are both full lead to two aborted transactions
     * and then createNewGameRoom.
     */
    private fun joinRoom(maxPlayerNum: Int, rooms: List<DocumentSnapshot>) {
        val nextRoom = rooms.firstOrNull()

        if (nextRoom == null) {
            createNewGameRoom(maxPlayerNum)
            return
        }

        val p = auth.currentUser?.toPlayer()

        if (p == null) {
            changeGameStatus(GameStatus.FAIL_TO_FIND_ROOM)
            return
        }

        db.runTransaction { transaction ->
            val snapshot = transaction.get(nextRoom.reference)
            val game = snapshot.toObject(Game::class.java) ?: throw FirebaseFirestoreException(
                "Failed to get the game room",
                Code.ABORTED
            )

            // The capacity check runs inside the transaction, so two clients racing for the last
            // slot cannot both get in; the abort sends control to the failure branch below.
            if (game.players.size >= game.maxPlayerNum) {
                throw FirebaseFirestoreException("Game Room is full", Code.ABORTED)
            }

            val players = game.players.toMutableList()
            // A player already listed causes no write, but the transaction still succeeds and the
            // room is treated as joined.
            if (players.none { it.id == p.id }) {
                players.add(p)
                transaction.update(nextRoom.reference, GAME_PLAYERS_FIELD_KEY, players)
                transaction.update(nextRoom.reference, GAME_LAST_UPDATE_FILED_KEY, serverTimestamp())
            }
        }
            .addOnSuccessListener {
                Log.i(TAG, "Successfully joined a game room")
                gameReference = nextRoom.reference
                listenForGameChanges()
            }
            .addOnFailureListener {
                Log.e(TAG, "Failed to join a game room: $it")
                joinRoom(maxPlayerNum, rooms.toMutableList().also { r -> r.removeFirst() })
            }
    }

    private fun listenForGameChanges() {
        // Without a signed-in user or a room reference, no listener is attached and the method
        // returns quietly.
        val currentPlayer = auth.currentUser?.toPlayer() ?: return
        val reference = gameReference ?: return

        gameDocumentListener = reference.addSnapshotListener { data, error ->
            if (error != null) {
                Log.e(TAG, error.toString())
                return@addSnapshotListener
            }

            val newGame = data?.toObject(Game::class.java)

            Log.i(TAG, "Received new game update: $newGame")

            if (newGame != null) {
                val status = newGame.status.toGameStatus()
                // Status strings that toGameStatus cannot map are ignored, and an unchanged status
                // notifies no one.
                if (status != null && gameStatus != status) {
                    gameStatus = status
                    changeGameStatus(status)
                }

                val configuration = newGame.configuration
                if (gameConfiguration == null && configuration != null) {
                    gameConfiguration = configuration
                    for (listener in listeners) {
                        listener.onInitialGameSetup(configuration)
                    }
                }

                // Both maps are built from the previous snapshot's players before players is
                // overwritten, so joins and leaves are found by id between consecutive snapshots.
                val oldActivePlayers = players.filter { it.active }
                val newActivePlayers = newGame.players.filter { it.active }

                val oldPlayersMap = oldActivePlayers.associateBy { it.id }
                val newPlayersMap = newActivePlayers.associateBy { it.id }

                // Update players
                players = newGame.players
                val totalActivePlayers = newActivePlayers.size

                // Check if a new player joined
                for (newPlayer in newActivePlayers) {
                    if (!oldPlayersMap.containsKey(newPlayer.id)) {
                        for (listener in listeners) {
                            listener.onPlayerEnteredRoom(newPlayer)
                        }
                    }
                }

                // Check if a player left
                for (oldPlayer in oldActivePlayers) {
                    if (!newPlayersMap.containsKey(oldPlayer.id)) {
                        for (listener in listeners) {
                            listener.onPlayerLeftRoom(oldPlayer)
                        }
                    }
                }

                // Check if too few players are left in the game
                if (gameConfiguration != null && newActivePlayers.size < 2) {
                    for (listener in listeners) {
                        listener.onRoomClose()
                    }
                    return@addSnapshotListener
                }

                // Check if all players confirmed the new round
                val newRoundConfirmations = newGame.newRoundConfirmations
                // When every active player has confirmed, each client calls startNewRound, and its
                // status guard lets only one transaction take effect.
                if (newRoundConfirmations != null) {
                    val newRoundConfirmationsCount = newActivePlayers.count {
                        newRoundConfirmations.containsKey(it.id)
                    }

                    if (newRoundConfirmationsCount >= totalActivePlayers) {
                        startNewRound()
                    }
                }

                // Check if all players submitted their answers
                val gameAnswers = newGame.answers
                // Answers are evaluated only while no confirmations exist, that is, before anyone
                // has confirmed the next round.
                if (gameAnswers != null && newRoundConfirmations == null) {
                    val answersCount = newActivePlayers.count {
                        gameAnswers.containsKey(it.id)
                    }

                    // Example: active A (this player), B and C with answers {B} gives
                    // onFirstConfirmed(B); with {A, B} nothing fires; with all three, or once the
                    // status is waiting for confirmations, the answers of everyone but A are
                    // delivered.
                    if (answersCount < totalActivePlayers && gameStatus != GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION) {
                        // Still waiting the response of opponents
                        if (gameAnswers.size == 1 && !gameAnswers.containsKey(currentPlayer.id)) {
                            // An opponent was the first one to give answers
                            players.firstOrNull { it.id == gameAnswers.keys.first() }?.let { opponent ->
                                for (listener in listeners) {
                                    listener.onFirstConfirmed(opponent)
                                }
                            }
                        }
                    } else {
                        // All players gave their answers. Reveal answers to each player
                        val opponentsAnswers = gameAnswers.filterKeys { it != currentPlayer.id }

                        for (listener in listeners) {
                            listener.onAllAnswersSubmitted(opponentsAnswers)
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the per-room state but keeps player and the listener list; the GAME_OVER status is
     * broadcast last.
     */
    private fun onLeftRoom() {
        Log.i(TAG, "Successfully left game room")
        gameReference = null
        gameDocumentListener = null
        players = listOf()
        gameConfiguration = null
        changeGameStatus(GameStatus.GAME_OVER)
    }

    /**
     * A missing display name becomes an empty name.
     */
    private fun FirebaseUser.toPlayer() = Player(id = uid, name = displayName.orEmpty())

    /**
     * Deletes rooms whose lastUpdate is more than an hour old. Example: with the current time at
     * 7,200,000 ms the cutoff is 3,600,000 ms. A Firestore range filter does not match documents
     * that lack the field, so rooms without lastUpdate are not returned.
     */
    private fun deleteOldGameRooms() {
        val currentTime = Date().time
        val oneHourAgo = currentTime - TimeUnit.HOURS.toMillis(1)

        db.collection(GAMES_COLLECTION_KEY)
            .whereLessThan(GAME_LAST_UPDATE_FILED_KEY, Timestamp(Date(oneHourAgo)))
            .get()
            .addOnSuccessListener {
                Log.i(TAG, "Successfully found ${it.documents.size} old game rooms")
                for (document in it.documents) {
                    Log.i(TAG, "Deleting game room ${document.id}...")
                    // Each deletion is a separate request, and its outcome is only logged.
                    document.reference.delete()
                        .addOnSuccessListener {
                            Log.i(TAG, "Successfully deleted game room ${document.id}")
                        }
                        .addOnFailureListener {
                            Log.e(TAG, "Failed to delete game room ${document.id}", it)
                        }
                }
            }
            .addOnFailureListener {
                Log.e(TAG, "Failed to find old game rooms: $it")
            }
    }

    companion object {
        private const val TAG = "OnlineMultiPlayer"
        /**
         * Stored in each created room and matched in the search, so only clients using the same
         * room format are paired.
         */
        private const val VERSION = 1
        private const val MAX_SEND_ANSWERS_ATTEMPTS = 3
        private const val GAMES_COLLECTION_KEY = "games"
        private const val GAME_VERSION_FIELD_KEY = "version"
        private const val GAME_MAX_PLAYER_NUM_FIELD_KEY = "maxPlayerNum"
        private const val GAME_CONFIGURATION_FIELD_KEY = "configuration"
        private const val GAME_STATUS_FIELD_KEY = "status"
        private const val GAME_ANSWERS_FIELD_KEY = "answers"
        private const val GAME_NEW_ROUND_CONFIRMATIONS_FIELD_KEY = "newRoundConfirmations"
        private const val GAME_LAST_UPDATE_FILED_KEY = "lastUpdate"
        private const val GAME_PLAYERS_FIELD_KEY = "players"
    }
}
