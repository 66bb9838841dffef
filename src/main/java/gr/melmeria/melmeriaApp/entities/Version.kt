package gr.melmeria.melmeriaApp.entities

class Version(version: String?) : Comparable<Version> {
	private var version: String? = null

	/**
	 * A string that is not digit groups joined by dots leaves version null.
	 */
	init {
		if (checkVersionIntegrity(version)) {
			this.version = version
		}
	}

	fun get(): String? {
		return version
	} //end get()

	// Compares the dot-separated parts numerically; missing parts count as 0
	override operator fun compareTo(other: Version): Int {
		if (other == null)
			return 1
		// A Version with no valid string compares equal to any other, either way round.
		if (get() == null || other.get() == null)
			return 0

			var thisParts = this.get()?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
			var thatParts = other.get()?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
			if (thisParts != null) {
				val length = Math.max(thisParts.size, thatParts?.size ?: 0)
				for (i in 0 until length) {
					// For example, "1.10" vs "1.9" gives 1 because 10 > 9, and "1.2" vs "1.2.0"
					// gives 0.
					var thisPart = if (i < thisParts.size)
						thisParts[i].toInt()
					else
						0
					var thatPart = if (thatParts != null)
						if (i < thatParts.size)
							thatParts[i].toInt()
						else
							0
					else 0
					if (thisPart < thatPart)
						return -1
					if (thisPart > thatPart)
						return 1
				} //end for : main
			
				return 0
			}
			return 0
	} //end compareTo()

	//overridden for better equals() as per the hashCode & equals API
	override fun equals(other: Any?): Boolean {
		if (this === other)
			return true
		if (other == null)
			return false
		if (javaClass != other.javaClass)
			return false

		// Equality is numeric, so "1.2" equals "1.2.0".
		return this.compareTo(other as Version) == 0
	} //end equals()

	//overridden as a best practice to override equals() and hashCode() together (API line)
	override fun hashCode(): Int {
		// Trailing zero parts are dropped, so "1.2" and "1.2.0", which are equal, hash alike.
		return if (version != null) version!!.split(".").map { it.toInt() }.dropLastWhile { it == 0 }.hashCode() else 0
	} //end hashCode()

	companion object {
		fun checkVersionIntegrity(str: String?): Boolean {
			if (str == null)
				return false

			// Accepts "1" or "1.2.3"; rejects "", "1.", ".1", "1..2" and "v1".
			return Regex("[0-9]+(\\.[0-9]+)*").matches(str)
		} //end checkVersionIntegrity()
	}
} //end class
