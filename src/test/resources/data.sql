insert into orders select x, 'C' || mod(x, 3), x * 1000.5, mod(x, 2), dateadd(day, x, date '2026-01-01') from system_range(1, 25);
