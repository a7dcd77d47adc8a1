/*
 * Part of the backend stand-in (see StubServer): registers every group of endpoints.
 */
package stubserver;

final class Apis {

    private Apis() {
    }

    static void registerAll(StubServer server) {
        HomeApi.register(server);
        FilesApi.register(server);
        AccountApi.register(server);
        CourseApi.register(server);
        OrderApi.register(server);
        TeacherApi.register(server);
    }
}
