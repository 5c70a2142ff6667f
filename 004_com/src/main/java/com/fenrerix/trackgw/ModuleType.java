package com.fenrerix.trackgw;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMapAnnotation;
import com.fenrerix.neotrack.dto.TMapBeacon;
import com.fenrerix.neotrack.dto.TMapPlan;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TPlaceholder;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.neotrack.dto.TSmartphone;
import com.fenrerix.neotrack.dto.TUser;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Retourner des informations sur le type d'un objet et le nom d'un objet
 * selon d'éventuelles priorités.
 */
public class ModuleType {
	/**
	 * Cache of loaded icons keyed by the icon type string, suffix included (for example
	 * "GeoV5.4"). getIconForType fills it lazily and nothing ever empties it. Hashtable
	 * synchronizes each get and put, but the lookup and the insert are separate calls.
	 */
	private static Hashtable<String, ImageIcon> iconCache =
			new Hashtable<String, ImageIcon>();
	/** type interne d'un module Balise */
	public final static String MODULE_TYPE_GEOPISTEUR = "Balise";
	/** type interne d'un module Picobal */
	public final static String MODULE_TYPE_PICOBAL = "PicoBal";
	/** type interne d'un module Micro3G */
	public final static String MODULE_TYPE_MICRO3G = "Micro3G";
	
	public final static String MODULE_TYPE_MICRO3GP = "Micro3G+";

	/** type interne d'un module SmarPhone */
	public final static String MODULE_TYPE_SMARTPHONE = "SmartPhone";
	/** type interne d'un module SimCard */
	public final static String MODULE_TYPE_SIM = "SimCard";
	/** type interne d'un module Majic'Box */
	public final static String MODULE_TYPE_MAJICBOX = "MajicBox";
	/** type interne d'un module Aggrégat'Box */
	public final static String MODULE_TYPE_AGGREGABOX = "AggregaBox";
	/** type interne d'un module Satélite */
	public final static String MODULE_TYPE_MICRO3GSAT = "Micro3GSat";
	/** type interne d'un module Satélite Iridium Extrême */
	public final static String MODULE_TYPE_IRIDIUMEXTREME = "IridiumExtreme";
	/** type interne d'un module de radiofréquence sur smartphone */
	public final static String MODULE_TYPE_SDR = "SoftRadio";
	/** type interne d'un module BalisentNT */
	public final static String MODULE_TYPE_BALISENT = "BaliseNT";
	/** type interne d'un module BalisentNT/BV */
	public final static String MODULE_TYPE_BALISENTBV = "BaliseNTBV";
	/** type interne d'un terminal de BalisentNT */
	public final static String MODULE_TYPE_TERMINALNT = "TerminalNT";
	/** type interne d'un module Calumet */
	public final static String MODULE_TYPE_CALUMET = "Calumet";
	/** type interne d'un rhino */
	public final static String MODULE_TYPE_FP_RHINO = "FP_Rhino";
	/** type interne d'un module cactus */
	public final static String MODULE_TYPE_CACTUS = "Cactus";
	/** type interne d'un module MissionStorage */
	public final static String MODULE_TYPE_MISSIONSTORAGE = "MissionStorage";
	/** type interne d'un module calumet Tag */
	public final static String MODULE_TYPE_CALUMETTAG = "CalumetTag";
	/** type interne d'un module StickFox et StickFoxL*/
	public final static String MODULE_TYPE_STICKFOX = "StickFox";
	public final static String MODULE_TYPE_STICKFOXL = "StickFoxL";
	/** type interne d'un module Connect de Géopisteur */
	public final static String MODULE_TYPE_CONNECT = "Connect";

	/**
	 * Case matters here: "BaLoRa" and "Balora2" are compared with equals, and only Balora2 is
	 * listed in isMicro3G.
	 */
	public final static String MODULE_TYPE_BALORA = "BaLoRa";
	
	public final static String MODULE_TYPE_BALORA2 = "Balora2";
	/** type interne d'un module GeoV5 */
	public final static String MODULE_TYPE_GEOV5 = "GeoV5";	
	/** type interne d'un module GeoV5L */
	public final static String MODULE_TYPE_GEOV5L = "GeoV5L";
	/** type interne d'un module Geodio1 */
	public final static String MODULE_TYPE_GEODIO1 = "Geodio1";
	/** type interne d'un module GeoV5Start */
	public final static String MODULE_TYPE_GEOV5START = "GeoV5Start";
	
	/** profil d'un module */
	public final static String MODULE_PROFILE_M2013_PP = "M2013-PP";
	/** profil d'un module */
	public final static String MODULE_PROFILE_M2017_SAELSI = "M2017-SAELSI";
	/** profil d'une carte SIM */
	public final static String SIMCARD_PROFILE_M2017_SAELSI = "M2017-SAELSI";
	/** type interne d'un objet inconnu */
	public final static String ITEM_TYPE_UNKNOWN = "#Unknown";
	/** type interne d'un objet de type Groupe */
	public final static String ITEM_TYPE_GROUP = "#Group";
	/** type interne d'un objet de type Module */
	public final static String ITEM_TYPE_MODULE = "#Module";
	/** type interne d'un objet de type Mission */
	public final static String ITEM_TYPE_MISSION = "#Mission";
	/** type interne d'un objet de type Geofence */
	public final static String ITEM_TYPE_GEOFENCE = "#Geofence";
	/** type interne d'un objet de type User */
	public final static String ITEM_TYPE_USER = "#User";
	/** type interne d'un objet de type SimCard */
	public final static String ITEM_TYPE_SIMCARD = "#Simcard";
	/** type interne d'un objet de type Credit */
	public final static String ITEM_TYPE_CREDIT = "#Credit";
	/** type interne d'un objet de type MapAnnotation */
	public final static String ITEM_TYPE_MAPANNOTATION = "#MapAnnotation";
	/** type interne d'un objet de type Smartphone */
	public final static String ITEM_TYPE_SMARTPHONE = "#Smartphone";
	/** type interne d'un objet de type MapPlan */
	public final static String ITEM_TYPE_MAPPLAN = "#MapPlan";
	/** type interne d'un objet de type MapBeacon */
	public final static String ITEM_TYPE_MAPBEACON = "#MapBeacon";
	/** type interne d'un objet de type Placeholder */
	public final static String ITEM_TYPE_PLACEHOLDER = "#Placeholder";

	/**
	 * Associe un nom d'image à un type d'item
	 */
	private static Hashtable<String, String> iconFileNames = new Hashtable<String, String>();
	static {
		// Keys are either a bare type or a type plus a suffix from getIconTypeForItem (".V1",
		// ".4", ".C", ".S", ".B", ".Stock", ".Issue"). A key missing here falls back to the Balise
		// icon, so the Balise entry must stay.
		iconFileNames.put(MODULE_TYPE_GEOPISTEUR, "iconBaliseV2.png");
		// Chosen for Balise modules whose "sa.version.pcb" is below 2.
		iconFileNames.put(MODULE_TYPE_GEOPISTEUR + ".V1", "Balise.png");
		iconFileNames.put(MODULE_TYPE_SMARTPHONE, "smartphone.png");
		iconFileNames.put(MODULE_TYPE_SIM, "simtrack.png");
		iconFileNames.put(MODULE_TYPE_PICOBAL, "PicoBalIco.png");
		iconFileNames.put(MODULE_TYPE_MAJICBOX, "majicbox.png");
		iconFileNames.put(MODULE_TYPE_AGGREGABOX, "majicbox.png");
		iconFileNames.put(MODULE_TYPE_MICRO3GSAT, "icon_sat_20_20.png");
		iconFileNames.put(MODULE_TYPE_MICRO3G, "icon_3g_20_20.png");
		iconFileNames.put(MODULE_TYPE_MICRO3GP, "v4_3g_20.png");
		iconFileNames.put(MODULE_TYPE_MICRO3GP + ".4", "v4_4g_20.png");
		iconFileNames.put(MODULE_TYPE_IRIDIUMEXTREME, "icon_iridium_9_20.png");
		iconFileNames.put(MODULE_TYPE_BALISENT, "balisent.png");
		iconFileNames.put(MODULE_TYPE_TERMINALNT, "terminalnt.png");
		iconFileNames.put(MODULE_TYPE_CALUMET, "calumet.png");
		iconFileNames.put(MODULE_TYPE_MISSIONSTORAGE, "missionstorage.png");
		iconFileNames.put(MODULE_TYPE_CALUMETTAG, "calumettag.png");
		iconFileNames.put(MODULE_TYPE_CALUMETTAG + ".C", "calumettagC.png");
		iconFileNames.put(MODULE_TYPE_CALUMETTAG + ".S", "calumettagS.png");
		iconFileNames.put(MODULE_TYPE_STICKFOX, "stickfox.png");
		iconFileNames.put(MODULE_TYPE_STICKFOXL, "stickfoxl.png");
		iconFileNames.put(MODULE_TYPE_CACTUS, "cactus.png");
		iconFileNames.put(MODULE_TYPE_CONNECT, "gpconnect.png");
		iconFileNames.put(MODULE_TYPE_CONNECT + ".4", "gpconnect4.png");
		iconFileNames.put(MODULE_TYPE_FP_RHINO, "rhino-20.png");
		iconFileNames.put(MODULE_TYPE_BALORA, "balora_blue_20.png");
		iconFileNames.put(MODULE_TYPE_BALORA2, "balora_blue_20.png");
		iconFileNames.put(MODULE_TYPE_GEOV5, "ic16-v5-3g.png");
		iconFileNames.put(MODULE_TYPE_GEOV5L, "ic16-v5l-3g.png");
		iconFileNames.put(MODULE_TYPE_GEOV5 + ".4", "ic16-v5-4g.png");
		iconFileNames.put(MODULE_TYPE_GEOV5L + ".4", "ic16-v5l-4g.png");
		iconFileNames.put(MODULE_TYPE_GEODIO1, "ic20-sound.png");
		iconFileNames.put(MODULE_TYPE_GEOV5START, "ic16-start.png");
		iconFileNames.put(ITEM_TYPE_MODULE, "iconBaliseV2.png");
		iconFileNames.put(ITEM_TYPE_SMARTPHONE, "smartphone.png");
		iconFileNames.put(ITEM_TYPE_GEOFENCE, "Geofence.png");
		iconFileNames.put(ITEM_TYPE_MAPANNOTATION, "iconj.png");
		iconFileNames.put(ITEM_TYPE_USER, "buste.png");
		iconFileNames.put(ITEM_TYPE_SIMCARD, "simcard.png");
		iconFileNames.put(ITEM_TYPE_CREDIT, "Money.png");
		iconFileNames.put(ITEM_TYPE_GROUP, "ClosedFolder.png");
		iconFileNames.put(ITEM_TYPE_GROUP + ".B", "RedFolder.png");
		iconFileNames.put(ITEM_TYPE_GROUP + ".Stock", "stockFolderY-20.png");
		iconFileNames.put(ITEM_TYPE_GROUP + ".Issue", "issueFolder-20.png");
		iconFileNames.put(ITEM_TYPE_MISSION, "mission.png");
		iconFileNames.put(ITEM_TYPE_MAPPLAN, "iconPlan.png");
		iconFileNames.put(ITEM_TYPE_MAPBEACON, "iconBeacon.png");
		iconFileNames.put(ITEM_TYPE_PLACEHOLDER, "iconPlaceholder.png");
	}

	/**
	 * Retourner un nom approprié à afficher pour l'item
	 * 
	 * @param item l'objet pour lequel obtenir un nom
	 * @return une chaîne de caractères, null seulement si l'item est null
	 */
	public static String getNameForItem(TItem item) {
		// The name comes from the item name first, then "<sn>" for a module, then "<uid>" for a
		// smartphone, then "?". The result is null only for a null item.
		if (item == null) {
			return null;
		}
		String name = item.name;
		if (name == null && item instanceof TModule && ((TModule) item).sn != null) {
			name = "<" + ((TModule) item).sn + ">";
		}
		// Reached only while the name is still null. If a smartphone is also a TModule with a
		// serial number, the serial form is used instead of the uid.
		if (name == null && item instanceof TSmartphone && ((TSmartphone) item).uid != null) {
			name = "<" + ((TSmartphone) item).uid + ">";
		}
		if (name == null) {
			name = "?";
		}
		return name;
	}

	/**
	 * Retourne le type (générique) d'une item particulier.
	 * Tous les objets d'une même catégorie partage un même type
	 * Par exemple : tous les objets de type SmartPhone ont un type #Smartphone, etc
	 */
	public static String getItemTypeForItem(TItem item) {
		// The order of the tests matters. If TPlaceholder or TSmartphone extend TModule, testing
		// them first keeps them from being reported as #Module. TMapPlan and TMapBeacon are
		// recognised only inside the TMapAnnotation branch. A null item matches nothing and gets
		// #Unknown.
		if (item instanceof TPlaceholder) {
			return ITEM_TYPE_PLACEHOLDER;
		}
		if (item instanceof TSmartphone) {
			return ITEM_TYPE_SMARTPHONE;
		}
		if (item instanceof TModule){
			return ITEM_TYPE_MODULE;
		}
		if (item instanceof TMission){
			return ITEM_TYPE_MISSION;
		}
		if (item instanceof TGeofence) {
			return ITEM_TYPE_GEOFENCE;
		}
		if (item instanceof TUser) {
			return ITEM_TYPE_USER;
		}
		if (item instanceof TSimCard) {
			return ITEM_TYPE_SIMCARD;
		}
		if (item instanceof TCredit) {
			return ITEM_TYPE_CREDIT;
		}
		if (item instanceof TGroup) {
			return ITEM_TYPE_GROUP;
		}
		if (item instanceof TMapAnnotation) {
			if (item instanceof TMapPlan) {
				return ITEM_TYPE_MAPPLAN;
			} else if (item instanceof TMapBeacon) {
				return ITEM_TYPE_MAPBEACON;
			} else {
				return ITEM_TYPE_MAPANNOTATION;
			}
		}
		return ITEM_TYPE_UNKNOWN;
	}

	/**
	 * Retourner le type approprié pour un objet.
	 */
	public static String getTypeForItem(TItem item) {
		// For modules, the "sa.info.type" attribute overrides the class, so attributes must not be
		// null for a TModule. The result is never null. A module without the attribute becomes
		// SimCard, SmartPhone or Balise, and any other item gets its # category.
		String type;
		if (item instanceof TModule) {
			// priorité aux attributs du module s'ils existent
			type = item.attributes.get("sa.info.type");
			if (type == null) {
				if (item instanceof TSmartphone) {
					// c'est un smartphone
					TSmartphone smartphone;
					smartphone = (TSmartphone) item;
					// A uid such as "imsi:123" gives SimCard, while a null uid gives SmartPhone.
					if (smartphone.uid != null && smartphone.uid.startsWith("imsi:")) {
						type = MODULE_TYPE_SIM;
					} else {
						type = MODULE_TYPE_SMARTPHONE;
					}
				} else {
					// c'est une balise
					type = MODULE_TYPE_GEOPISTEUR;
				}
			}
			return type;
		} else {
			return getItemTypeForItem(item);
		}
	}


	/**
	 * Tester si le type est interne à une balise
	 */
	public static boolean isGeoPisteur(String type) {
		// This throws NullPointerException on a null type, as do the other is* tests. Values from
		// getTypeForItem are never null.
		return type.equals(MODULE_TYPE_GEOPISTEUR);
	}
	/**
	 * Retourne vrai si le type correspond à un Picobal
	 */
	public static boolean isPicobal(String type) {
		return type.equals(MODULE_TYPE_PICOBAL);
	}
	/**
	 * Tester si un type correspond à un module Majicbox
	 */
	public static boolean isMajicbox(String type) {
		return type.equals(MODULE_TYPE_MAJICBOX);
	}
	/**
	 * Tester si un type correspond à un module Aggregabox
	 */
	public static boolean isAggregabox(String type) {
		return type.equals(MODULE_TYPE_AGGREGABOX);
	}
	/**
	 * Tester si un type correspond à un module 3g
	 */
	public static boolean isMicro3G(String type) {
		// Only the types listed count. StickFox, Cactus, CalumetTag, TerminalNT, BaLoRa and the
		// others return false, so a new type must be added here to be treated as Micro3G.
		return type.equals(MODULE_TYPE_MICRO3G) || 
			   type.equals(MODULE_TYPE_MICRO3GSAT) || 
			   type.equals(MODULE_TYPE_MICRO3GP) || 
			   type.equals(MODULE_TYPE_BALISENT) || 
			   type.equals(MODULE_TYPE_BALISENTBV) || 
			   type.equals(MODULE_TYPE_CALUMET) || 
			   type.equals(MODULE_TYPE_FP_RHINO) || 
			   type.equals(MODULE_TYPE_CONNECT) ||
			   type.equals(MODULE_TYPE_GEOV5) ||
			   type.equals(MODULE_TYPE_GEOV5L) ||
			   type.equals(MODULE_TYPE_GEOV5START) ||
			   type.equals(MODULE_TYPE_GEODIO1) ||
			   type.equals(MODULE_TYPE_BALORA2);
	}
	/**
	 * Tester si un type correspond à un module de Satélite
	 */
	public static boolean isMicro3GSat(String type) {
		return type.equals(MODULE_TYPE_MICRO3GSAT);
	}
	/**
	 * Tester si un type correspond à un module du type Iridium Extreme
	 */
	public static boolean isIridiumExtreme(String type) {
		return type.equals(MODULE_TYPE_IRIDIUMEXTREME);
	}
	/**
	 * Retourne l'URL de la ressource image correspondant au type
	 * (image d'une balise par défaut)
	 */
	public static String getIconResourceForType(String type) {
		// A null type gives null, and an unknown type gets the Balise icon URL. Unlike
		// getIconForType, nothing is cached here.
		if (type == null)
			return null;
		String iconName;
		iconName = iconFileNames.get(type);
		if (iconName == null) {
			iconName = iconFileNames.get(MODULE_TYPE_GEOPISTEUR);
		}
		return ImageLoader.getImageIconUrl(iconName);
	}

	/**
	 * Retourne un objet image de type ImageIcon depuis son type, après l'avoir
	 * éventuellement mis en cache
	 */
	public static ImageIcon getIconForType(String type) {
		if (type == null)
			return null;
		ImageIcon iconFile;
		// find icon in cache
		iconFile = iconCache.get(type);
		if (iconFile != null)
			return iconFile;

		String iconName;
		iconName = iconFileNames.get(type);
		if (iconName == null) {
			iconName = iconFileNames.get(MODULE_TYPE_GEOPISTEUR);
		}
		iconFile = ImageLoader.createImageIcon(iconName);
		// add to cache
		iconCache.put(type, iconFile);

		return iconFile;
	}

	/**
	 * Retourne le type d'icône à utiliser pour un item
	 */
	public static String getIconTypeForItem(TItem item) {
		String type;
		type = getTypeForItem(item);
		if (isGeoPisteur(type)) {
			// Only a TModule can have the type Balise, so attributes is read from a module. Any
			// pcb version below 2, for example "1.5", gives "Balise.V1". The value 1 is the
			// fallback passed to parseDouble.
			double version = Utilities.parseDouble(item.attributes.get("sa.version.pcb"), 1);
			if (version < 2) {
				type = type + ".V1";
			}
		}
		// Only subtypes C and S have their own icons. Any other subtype keeps the plain CalumetTag
		// icon.
		if (type.equals("CalumetTag")) {
			String subType = item.attributes.get("sa.info.subtype");
			if (subType != null) {
				if (subType.equals("C") || subType.equals("S"))
					type = type + "." + subType;
			}
		}
		// A GSM version starting with "EG91" adds ".4", so "GeoV5L" becomes "GeoV5L.4". Every type
		// listed here needs a matching ".4" key in iconFileNames, or it falls back to the Balise
		// icon.
		if (type.equals(MODULE_TYPE_CONNECT) || type.equals(MODULE_TYPE_MICRO3GP) || 
				type.equals(MODULE_TYPE_GEOV5) || type.equals(MODULE_TYPE_GEOV5L)) {
			String gsmv = item.attributes.get("sa.version.gsm");
			if (gsmv != null && gsmv.startsWith("EG91")) {
				// is a 4g, add the suffix .4
				type = type + ".4";
			}
		}
		// A boundary group takes ".B" whatever its folder type. Otherwise the folder type "Stock"
		// gives ".Stock" and "Anomaly" gives ".Issue", matching the keys in iconFileNames.
		if (type.equals(ITEM_TYPE_GROUP)) {
			if (((TGroup) item).boundary) {
				type = type + ".B";
			} else {
				if ("Stock".equals(((TGroup) item).folderType)) {
					type = type + ".Stock";
				}
				if ("Anomaly".equals(((TGroup) item).folderType)) {
					type = type + ".Issue";
				}
				
			}
		}
		return type;
	}
	/**
	 * Retourner l'icône appropriée pour l'item
	 */
	public static Icon getIconForItem(TItem item) {
		String type;
		type = getIconTypeForItem(item);
		return getIconForType(type);
	}

	/**
	 * Retourner l'URL de la ressource de l'icône appropriée pour l'item
	 */
	public static String getIconResourceForItem(TItem item) {
		String type;
		type = getIconTypeForItem(item);
		return getIconResourceForType(type);
	}
	/**
	 * Tester si un type est de la famille des StickFox
	 */
	public static boolean isStickFox(String type) {
		return type.equals(MODULE_TYPE_STICKFOX) || type.equals(MODULE_TYPE_STICKFOXL);
	}
	/**
	 * Retourner vrai si l'item correspond à un module Géodio
	 */
	public static boolean hasAudio(TItem item) {
		// A null item gives #Unknown here, so the result is false rather than an exception.
		return getTypeForItem(item).equals(MODULE_TYPE_GEODIO1);
	}
	
	
}
