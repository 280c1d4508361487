/*
 * Converts ad items between JSON and IAdItemDto objects. The concrete class for each item is
 * picked from the item's @type field. Items with no @type, or with a type that has no matching
 * class, decode to the shared UnknownAdItemDto instead of failing, so a list still loads around
 * them.
 */
package com.obtazo.curry.ads.model;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.model.ads.IAdItemDto;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public enum AdItemDtoMapper {

    INSTANCE;

    public IAdItemDto decode(String content) throws IOException {
        return decodeSingle(ClientObjectMappers.getAnnotationOnly()
                .readTree(content));
    }

    public List<IAdItemDto> decodeList(byte[] content) throws IOException {
        return decodeList(ClientObjectMappers.getAnnotationOnly()
                .readTree(content));
    }

    public List<IAdItemDto> decodeList(String content) throws IOException {
        return decodeList(ClientObjectMappers.getAnnotationOnly()
                .readTree(content));
    }

    @NonNull
    private List<IAdItemDto> decodeList(JsonNode tree) throws IOException {
        List<IAdItemDto> dtos = new ArrayList<>();
        // Reads the tree by index, so an array of n items yields n dtos in the same order, and an
        // empty array yields an empty list.
        for (int i = 0; i < tree.size(); i++) {
            JsonNode dtoNode = tree.get(i);
            dtos.add(decodeSingle(dtoNode));
        }
        return dtos;
    }

    private IAdItemDto decodeSingle(final JsonNode dtoNode) throws IOException {
        IAdItemDto dto;
        JsonNode typeNode = dtoNode.get("@type");
        if (typeNode == null) {
            dto = UnknownAdItemDto.INSTANCE;
        } else {
            String typeName = typeNode.textValue();
            try {
                // The class is looked up in IAdItemDto's package, so a @type of Foo resolves to
                // com.obtazo.curry.model.ads.Foo.
                Class<?> type = Class.forName(IAdItemDto.class.getPackage().getName() + "." + typeName);
                dto = (IAdItemDto) ClientObjectMappers.getAnnotationOnly()
                        .treeToValue(dtoNode, type);
            } catch (ClassNotFoundException e) {
                dto = UnknownAdItemDto.INSTANCE;
            }
        }
        return dto;
    }

    public String encode(IAdItemDto adItemDto) throws IOException {
        return ClientObjectMappers.getAnnotationOnly().writeValueAsString(adItemDto);
    }

}
