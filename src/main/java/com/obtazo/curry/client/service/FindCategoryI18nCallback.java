/*
 * Binds a ForumService and a string into a Function. Applying it casts the input to
 * BoardCategoryI18nDto and returns the result of the service's _lambda$findCategoryI18n$186 for
 * that string and value.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.model.forum.BoardCategoryI18nDto;
import com.obtazo.future.Function;

final class FindCategoryI18nCallback implements Function
{
    private final ForumService service;
    private final String first;

    private FindCategoryI18nCallback( ForumService service, String first )
    {
        this.service = service;
        this.first = first;
    }

    public static Function lambdaFactory$(ForumService service, String first)
    {
        return new FindCategoryI18nCallback(service, first);
    }

    @Override
    public Object apply(Object obj) throws Exception
    {
        // A null input is accepted by the cast. Any non-null input of another type throws
        // ClassCastException here.
        return service._lambda$findCategoryI18n$186(first, (BoardCategoryI18nDto)obj);
    }
}
