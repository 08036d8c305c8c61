package com.pelnoren.chunk.model.init

/**
 * The accompaniment folder sorted out: files no downloaded beat owns (invalid), files of beats
 * used since the given time (valid), of beats unused since then (oldValid), with imported beats
 * (negative ids) apart.
 */
class AccompanyFolderInfo(
    val invalidAccompany: AccompanyFileExt,
    val invalidLyric: AccompanyFileExt,
    val invalidMidi: AccompanyFileExt,
    val validAccompany: AccompanyFileExt,
    val validMidiList: AccompanyFileExt,
    val validLyric: AccompanyFileExt,
    val validImportAccompany: AccompanyFileExt,
    val validImportLyric: AccompanyFileExt,
    val validImportMidiList: AccompanyFileExt,
    val oldValidAccompany: AccompanyFileExt,
    val oldValidMidiList: AccompanyFileExt,
    val oldValidLyric: AccompanyFileExt,
    val oldValidImportAccompany: AccompanyFileExt,
    val oldValidImportLyric: AccompanyFileExt,
    val oldValidImportMidiList: AccompanyFileExt
)
