/*
 * Names the stages of an online game, each with the string stored in Game.status, and converts
 * such a string back to its stage.
 */
package mivetec.zanimljivageografija.repositories.onlinemultiplayer.model

enum class GameStatus(val value: String) {
    FINDING_ROOM("FINDING_ROOM"),
    FAIL_TO_FIND_ROOM("FAIL_TO_FIND_ROOM"),
    WAITING_FOR_PLAYERS_TO_JOIN("WAITING_FOR_PLAYERS_TO_JOIN"),
    GAME_IN_PROGRESS("GAME_IN_PROGRESS"),
    WAITING_FOR_NEW_ROUND_CONFIRMATION("WAITING_FOR_NEW_ROUND_CONFIRMATION"),
    GAME_OVER("GAME_OVER"),
}

/**
 * Only an exact match counts, so "GAME_OVER" maps to GAME_OVER but "game_over" or an unknown
 * string gives null.
 */
fun String.toGameStatus(): GameStatus? = when (this) {
    GameStatus.FINDING_ROOM.value -> GameStatus.FINDING_ROOM
    GameStatus.FAIL_TO_FIND_ROOM.value -> GameStatus.FAIL_TO_FIND_ROOM
    GameStatus.WAITING_FOR_PLAYERS_TO_JOIN.value -> GameStatus.WAITING_FOR_PLAYERS_TO_JOIN
    GameStatus.GAME_IN_PROGRESS.value -> GameStatus.GAME_IN_PROGRESS
    GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION.value -> GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION
    GameStatus.GAME_OVER.value -> GameStatus.GAME_OVER
    else -> null
}
