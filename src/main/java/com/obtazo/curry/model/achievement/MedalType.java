/*
 * Lists the medal kinds; resolve matches enum names exactly, case-sensitively, and returns NORMAL
 * for null or unknown text.
 */
package com.obtazo.curry.model.achievement;

public enum MedalType {
  NORMAL,
  PRIME;

  public static MedalType resolve (String medalType) {
    for (MedalType type : values()) {
      if (type.name().equals(medalType)) {
        return type;
      }
    }

    return NORMAL;
  }
}
