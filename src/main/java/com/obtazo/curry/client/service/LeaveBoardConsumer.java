/*
 * Binds a ForumService and two strings into a Consumer. Accepting a value passes both strings and
 * that value, cast to Void, to the service's _lambda$leaveBoard$182, and nothing is returned.
 */
package com.obtazo.curry.client.service;

import com.obtazo.future.Consumer;

final class LeaveBoardConsumer implements Consumer
{
    private final ForumService service;
    private final String first;
    private final String second;

    private LeaveBoardConsumer( ForumService service, String first, String second )
    {
        this.service = service;
        this.first = first;
        this.second = second;
    }

    public static Consumer lambdaFactory$(ForumService service, String first, String second)
    {
        return new LeaveBoardConsumer(service, first, second);
    }

    @Override
    public void accept(Object object) throws Exception
    {
        // Only null, or an actual Void, survives this cast. Any other non-null object throws
        // ClassCastException before the service is called.
        service._lambda$leaveBoard$182(first, second, (Void)object);
    }
}
