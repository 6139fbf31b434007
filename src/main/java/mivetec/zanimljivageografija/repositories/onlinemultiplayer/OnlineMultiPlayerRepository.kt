/*
 * Declares the online multiplayer operations: sign-in and sign-out, searching for a room by player
 * count, registering GameRoomListener objects for room events, and per-round actions such as
 * sending answers and confirming or starting a new round. signOut reports its outcome through a
 * Boolean callback rather than a return value.
 */
package mivetec.zanimljivageografija.repositories.onlinemultiplayer

import android.content.Context
import android.content.Intent
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameConfiguration
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameRoomListener
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameStatus
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Player

interface OnlineMultiPlayerRepository {
    fun getSignInIntent(): Intent
    fun isSignedIn(): Boolean
    fun signOut(context: Context, callback: (Boolean) -> Unit)
    fun addGameRoomLister(listener: GameRoomListener)
    fun removeGameRoomLister(listener: GameRoomListener)
    fun findGameRoom(maxPlayerNum: Int)
    fun leaveRoom()
    fun getOpponents(): List<Player>?
    fun startGame(configuration: GameConfiguration)
    fun removeIdlePlayers(status: GameStatus)
    fun sendAnswers(answers: List<String>)
    fun confirmNewRound()
    fun startNewRound()
}
