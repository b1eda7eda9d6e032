// Stand-in for Simple-Commons' String extensions (library not served).
@file:JvmName("StringKt")

package com.simplemobiletools.commons.extensions

import java.text.Normalizer
import java.util.Locale

/** normalizeString: accents and other combining marks removed ("Émile" gives "Emile"). */
fun String.w(): String = Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")

/** getNameLetter: the first letter, upper case, for an avatar; "A" for an empty name. */
fun String.g(): String = w().firstOrNull()?.toString()?.uppercase(Locale.getDefault()) ?: "A"
