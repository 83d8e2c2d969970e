/*
 * Exercises the reflective DAO layer. BaseDaoFactory hands out data DAOs on the current user's
 * logic.db and user DAOs on a shared user.db, and each DAO maps an annotated entity class to table
 * rows. Queries, updates and deletes take an entity whose non-null fields form the where clause,
 * so an all-null entity matches every row. logIn resets UsersUtil and logs in u1 before each test,
 * which fixes the database path. close shuts every helper afterwards so the next test opens fresh
 * handles.
 */
package com.zensatix.utilslibrary.db;

import com.zensatix.utilslibrary.db.annotion.DbFiled;
import com.zensatix.utilslibrary.db.annotion.DbTable;
import com.zensatix.utilslibrary.db.dbutil.UsersUtilTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoFactoryTest {

    @DbTable("tb_person")
    public static class Person {
        private String name;
        private Integer age;
        @DbFiled("city_name")
        private String city;
        private byte[] photo;

        public Person() {
        }

        Person(String name, Integer age, String city) {
            this.name = name;
            this.age = age;
            this.city = city;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
        public byte[] getPhoto() { return photo; }
        public void setPhoto(byte[] photo) { this.photo = photo; }
    }

    /**
     * Both DAOs create the same table with name as primary key, so insertOrReplace with an
     * existing name replaces that row.
     */
    private static final String CREATE = "create table if not exists tb_person(name TEXT primary key, age INTEGER, city_name TEXT, photo BLOB)";

    public static class PersonDao extends BaseDataDao<Person> {
        @Override
        public String createTable() { return CREATE; }
    }

    /**
     * Same entity and table as PersonDao, but obtained through getUserHelper so that it writes to
     * the shared database.
     */
    public static class SharedPersonDao extends BaseUserDao<Person> {
        @Override
        public String createTable() { return CREATE; }
    }

    /** A Boolean read through isVip(), which the getter lookup does not find. */
    @DbTable("tb_member")
    public static class Member {
        private String name;
        private Boolean vip;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Boolean isVip() { return vip; }
        public void setVip(Boolean vip) { this.vip = vip; }
    }

    public static class MemberDao extends BaseDataDao<Member> {
        @Override
        public String createTable() { return "create table if not exists tb_member(name TEXT, vip INTEGER)"; }
    }

    /**
     * The factory is a singleton used by every test; close shuts its helpers after each one.
     */
    private final BaseDaoFactory factory = BaseDaoFactory.getInstance();

    @Before
    public void logIn() throws Exception {
        UsersUtilTest.newUsersUtil().initOnLogin("u1");
    }

    @After
    public void close() {
        factory.closeAllHelper();
    }

    @Test
    public void anEntityIsInsertedQueriedUpdatedAndDeleted() {
        PersonDao dao = factory.getDataHelper(PersonDao.class, Person.class);
        assertTrue(new File(PrivateDataBaseEnums.databasefile.getDataBasePath(), "u1/logic.db").exists());
        assertTrue(dao.insertOrReplace(new Person("ann", 30, "Oslo")));
        assertTrue(dao.insertOrReplace(new Person("bob", 40, "Rome")));

        // city is stored in column city_name, so it must round-trip through @DbFiled
        List<Person> found = dao.query(new Person(null, null, "Oslo"));
        assertEquals(1, found.size());
        assertEquals("ann", found.get(0).getName());
        assertEquals(Integer.valueOf(30), found.get(0).getAge());

        // update takes the new values first and the where entity second, so only ann's age and
        // city change and the count is 1.
        assertEquals(1, dao.update(new Person(null, 31, "Bergen"), new Person("ann", null, null)));
        Person ann = dao.query(new Person("ann", null, null)).get(0);
        assertEquals(Integer.valueOf(31), ann.getAge());
        assertEquals("Bergen", ann.getCity());

        assertEquals(1, dao.delete(new Person("bob", null, null)));
        // Only ann is left, and the all-null entity matches her row.
        assertEquals(1, dao.query(new Person()).size());
    }

    @Test
    public void theWhereJoinsItsNonNullFieldsAndPagesAreCut() {
        PersonDao dao = factory.getDataHelper(PersonDao.class, Person.class);
        for (int i = 1; i <= 5; i++) {
            dao.insertOrReplace(new Person("p" + i, i, i % 2 == 0 ? "even" : "odd"));
        }
        // Non-null fields are joined with AND; p1 is odd, so name p1 with city even matches
        // nothing.
        assertEquals(0, dao.query(new Person("p1", null, "even")).size());
        assertEquals(1, dao.query(new Person("p2", null, "even")).size());

        // Ages descending give p5, p4, p3, p2, p1. The third argument acts as a row offset of 1
        // and the fourth as a count of 2, which yields p4 and p3.
        List<Person> page = dao.query(new Person(), "age desc", 1, 2);
        assertEquals(2, page.size());
        assertEquals("p4", page.get(0).getName());
        assertEquals("p3", page.get(1).getName());
        // With a null offset the count is not applied, and all five rows come back.
        assertEquals(5, dao.query(new Person(), "age", null, 2).size());
    }

    @Test
    public void aByteArrayIsStoredAsItsBytes() {
        PersonDao dao = factory.getDataHelper(PersonDao.class, Person.class);
        Person ann = new Person("ann", 30, null);
        ann.setPhoto(new byte[]{1, 2, 3});
        assertTrue(dao.insertOrReplace(ann));
        assertArrayEquals(new byte[]{1, 2, 3}, dao.query(new Person("ann", null, null)).get(0).getPhoto());
    }

    @Test
    public void aWhereFieldThatCannotBeReadDeletesNothing() {
        MemberDao dao = factory.getDataHelper(MemberDao.class, Member.class);
        // Rows are written with raw SQL through the static database handle, because Member's
        // Boolean cannot be read through a getter.
        BaseDataDao.sqLiteDatabase.execSQL("insert into tb_member values('ann', 1), ('bob', 0)");
        Member notVip = new Member();
        notVip.setVip(false);
        try {
            // Deleting with a field that cannot be read throws rather than running a shorter where
            // clause, and both rows remain.
            dao.delete(notVip);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(2, BaseDataDao.sqLiteDatabase.rawQuery("select * from tb_member", null).getCount());
    }

    @Test
    public void theSharedDatabaseKeepsItsOwnHandle() {
        PersonDao own = factory.getDataHelper(PersonDao.class, Person.class);
        SharedPersonDao shared = factory.getUserHelper(SharedPersonDao.class, Person.class);
        // The shared database sits directly under the database root, beside the per-user folders.
        assertTrue(new File(PrivateDataBaseEnums.databasefile.getDataBasePath(), "user.db").exists());
        own.insertOrReplace(new Person("ann", 30, null));
        shared.insertOrReplace(new Person("bob", 40, null));

        // Each DAO sees only its own row, so the two helpers write to different files.
        assertEquals("ann", own.query(new Person()).get(0).getName());
        assertEquals(1, own.query(new Person()).size());
        assertEquals("bob", shared.query(new Person()).get(0).getName());
        assertEquals(1, shared.query(new Person()).size());
    }
}
