package no.lorlalor.edd.model.geo.calc;

import java.util.Comparator;

/**
 * Orders map places by connectivity, the places with most relations to others first.
 */
public class MapPlaceComparator implements Comparator<MapPlace> {

	/**
	 * Compare two map places by their connectivity, the highest first.
	 * 
	 * @param inFirst
	 *            the first map place.
	 * @param inSecond
	 *            the second map place.
	 * @return negative when inFirst has more relations than inSecond, positive when fewer, 0 when
	 *         as many.
	 */
	@Override
	public int compare(MapPlace inFirst, MapPlace inSecond) {
		return Integer.compare(inSecond.getConnectivity(), inFirst.getConnectivity());
	}

}
